/*
 * Hooks the GCM broadcast receiver to the service class named in the string below.
 */
package com.alletia.meteoalarm.classes;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushNotificationsReceiver extends GCMBroadcastReceiver
{
	@Override
    protected String getGCMIntentServiceClassName(Context context) {
        // Because the class is named as a string, moving or renaming it requires updating this
        // literal.
        return "com.alletia.meteoalarm.classes.GCMIntentService";
    }
}
