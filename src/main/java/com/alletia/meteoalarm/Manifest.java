/*
 * Declares the app's cloud-to-device message permission name as a constant.
 */
package com.alletia.meteoalarm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alletia.meteoalarm.permission.C2D_MESSAGE";
    }
}
