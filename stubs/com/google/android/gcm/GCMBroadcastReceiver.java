// A plain stand-in for the push service's client library, written for this project, with only
// what the app calls: the receiver hands every intent it gets from the push service (a
// registration or a pushed message) to the app's intent service, started by explicit component.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String className = getGCMIntentServiceClassName(context);
		Intent service = new Intent(intent).setClassName(context, className);
		context.startService(service);
	}

	/** The app's service that handles the intents; the app overrides this. */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
