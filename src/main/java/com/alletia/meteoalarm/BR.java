/*
 * Data binding property ids, holding just the catch-all id zero.
 */
package com.alletia.meteoalarm;

public class BR {
    public static final int _all = 0;
}
