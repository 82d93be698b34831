/*
 * Maps the screen's density in dpi to its resource qualifier name.
 */
package com.alletia.sutils.classes;

import android.content.Context;
import android.util.DisplayMetrics;

public class SSystemUtils {

    /**
     * The screen's density bucket: ldpi, mdpi, hdpi, xhdpi, xxhdpi or xxxhdpi.
     */
    public static String getDeviceDensityDisplay(Context _context) {
        int dpi = _context.getResources().getDisplayMetrics().densityDpi;
        // Each bound is inclusive, so a dpi between buckets rounds up: 200 is above DENSITY_MEDIUM
        // (160) and at most DENSITY_HIGH (240), giving hdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }
}
