// A plain stand-in for the push service's client library, written for this project, with only
// what the app calls: the base of the app's intent service, which dispatches the intents routed
// by GCMBroadcastReceiver to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected String[] getSenderIds() {
		return senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Public so that a caller (or a test) can run one intent on the current thread. */
	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				GCMRegistrar.storeRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if (registrationId != null) {
				GCMRegistrar.storeRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
