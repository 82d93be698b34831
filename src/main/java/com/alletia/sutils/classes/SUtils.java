/*
 * Hashes strings to MD5 hex text.
 */
package com.alletia.sutils.classes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String getMD5(String _str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(_str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Formatter reads a negative byte as unsigned, so -1 gives ff, and %02 pads 10 to
                // 0a, which keeps the result at 32 digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
