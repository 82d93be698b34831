/*
 * Logging tag, logging switch and the Honeycomb API level for the image helper.
 */
package com.alletia.meteoalarm.urlimageviewhelper;

public interface Constants {
    static final String LOGTAG = "UrlImageViewHelper";
    static final boolean LOG_ENABLED = false;
    
    static final int HONEYCOMB = 11;
}
