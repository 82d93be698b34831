/*
 * Checks for a connected network through ConnectivityManager.
 */
package com.alletia.sutils.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SNetworkUtils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isInternetConnectionAvailable(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a device with no active network both end in false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
