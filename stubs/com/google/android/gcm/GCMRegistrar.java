// A plain stand-in for the push service's client library, written for this project, with only
// what the app calls. The push service itself is a host that is not part of this build, so
// register() plays its part: it makes this device's registration id for the sender id and
// delivers it to the app as a REGISTRATION broadcast, which the manifest routes through the
// app's receiver to its intent service (GCMBaseIntentService stores it there).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class GCMRegistrar {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private static final String PREFS_NAME = "push_registrar";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ON_SERVER = "registered_on_server";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" when this device has none yet. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/** Asks for a registration id; it arrives later as a REGISTRATION broadcast to this app. */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id given");
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = String.join(",", senderIds) + "/" + androidId + "/" + context.getPackageName();
		String registrationId = UUID.nameUUIDFromBytes(seed.getBytes()).toString();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	static void storeRegistrationId(Context context, String registrationId) {
		// A new id has not been handed to the app's server yet.
		prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId)
				.putBoolean(KEY_ON_SERVER, false).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
