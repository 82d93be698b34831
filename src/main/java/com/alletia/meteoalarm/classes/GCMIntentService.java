package com.alletia.meteoalarm.classes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alletia.meteoalarm.HomeActivity;
import com.alletia.meteoalarm.R;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.datamanager.SDataManagerListener;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Receives what PushNotificationsReceiver routes from the push service: the registration id of
 * this device, which is handed to the web service, and the pushed messages, shown as a
 * notification that opens the activity given at registration.
 */
public class GCMIntentService extends GCMBaseIntentService {

	// Text of a pushed message
	public static final String EXTRA_MESSAGE = "message";

	// Activity que s'obre en tocar la notificació (es guarda perquè el procés pot reiniciar-se)
	private static final String PREF_PUSH_ACTIVITY = "push_activity";

	private static final int NOTIFICATION_ID = 2;

	public GCMIntentService() {
		super(Constants.PUSHNOTIFICATIONS_GCM_SENDER_ID);
	}

	/**
	 * Registers this device once: with no registration id yet the push service is asked for one
	 * (it arrives later in onRegistered); with one that the web service has not acknowledged, it
	 * is handed to the web service again. token and url are not used: DataManagerMeteo posts to
	 * its own service with its own token.
	 */
	public static void registerAppForPushNotifications(Context context, String token, String senderId, String url, Class<?> activity) {

		// Guardem l'activity a obrir
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFS_NAME, 0);
		prefs.edit().putString(PREF_PUSH_ACTIVITY, activity.getName()).commit();

		String regId = GCMRegistrar.getRegistrationId(context);
		if (TextUtils.isEmpty(regId)) {
			GCMRegistrar.register(context, senderId);
		}
		else if (!GCMRegistrar.isRegisteredOnServer(context)) {
			registerOnServer(context, regId);
		}
	}

	private static void registerOnServer(final Context context, String regId) {

		final Context appContext = context.getApplicationContext();
		DataManagerMeteo dataManager = new DataManagerMeteo(appContext);
		dataManager.registerForPushNotifications(regId, new SDataManagerListener() {

			@Override
			public void onError(Object result) {
				Log.d(Constants.LOG_TAG, "Push register on server failed");
			}

			@Override
			public void onCompletion(Object result) {
				GCMRegistrar.setRegisteredOnServer(appContext, true);
			}
		});
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(Constants.LOG_TAG, "Push registered: " + regId);
		registerOnServer(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(Constants.LOG_TAG, "Push unregistered: " + regId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(Constants.LOG_TAG, "Push error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String strMessage = intent.getStringExtra(EXTRA_MESSAGE);
		if (TextUtils.isEmpty(strMessage)) {
			Log.d(Constants.LOG_TAG, "Push message without text");
			return;
		}
		createNotification(context, strMessage);
	}

	private static Class<?> getActivityToOpen(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFS_NAME, 0);
		String strClass = prefs.getString(PREF_PUSH_ACTIVITY, null);
		if (strClass != null) {
			try {
				return Class.forName(strClass);
			}
			catch (ClassNotFoundException e) {
				Log.d(Constants.LOG_TAG, "Push activity not found: " + strClass);
			}
		}
		return HomeActivity.class;
	}

	private void createNotification(Context _context, String _strMessage) {

		NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(_context, getActivityToOpen(_context));
		// Started from a service, so the activity needs a task of its own
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(_context, NOTIFICATION_ID, notificationIntent, 0);

		Notification n = new NotificationCompat.Builder(_context)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setContentTitle(_context.getString(R.string.app_name))
				.setContentText(_strMessage)
				.build();

		nm.notify(NOTIFICATION_ID, n);
	}
}
