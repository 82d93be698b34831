package com.alletia.sbaseobjects.tools.maskformatter;

/**
 * A mask can not be parsed from the specified text status;
 */
public class InvalidTextException extends Exception {
}
