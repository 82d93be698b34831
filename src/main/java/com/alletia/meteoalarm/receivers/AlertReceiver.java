/*
 * Broadcast receiver that runs when a scheduled weather alert comes due. It reads the message and
 * the timestamp from the intent extras and posts a notification showing the message. It then
 * deletes the stored alert that matches that timestamp from the local database.
 * DataBase.initialize must run before DataManagerMeteo is constructed. Any exception is caught and
 * printed, so a malformed intent doesn't crash the receiver.
 */
package com.alletia.meteoalarm.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alletia.meteoalarm.HomeActivity;
import com.alletia.meteoalarm.R;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.db.DataBase;

public class AlertReceiver extends BroadcastReceiver {

    /**
     * The code that schedules the alarm must put the message and timestamp under these same keys.
     */
    public static String EXTRA_MESSAGE = "alarm_message";
    public static String EXTRA_TIMESTAMP = "alarm_timestamp";
    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	try
    	{
            Bundle bundle = intent.getExtras();
            String message = bundle.getString(EXTRA_MESSAGE);
            // getLong returns 0 when the extra is missing, and that 0 is then passed to
            // deleteAlertFromDB.
            long timestamp = bundle.getLong(EXTRA_TIMESTAMP);
                       
            // generate notification
            createNotification(context, message);
            
            // delete alert from DB
            DataBase.initialize(context);
    		DataManagerMeteo datamanager = new DataManagerMeteo(context);
    		// The timestamp is the key that selects which stored alert to remove now that it has
    		// fired.
    		datamanager.deleteAlertFromDB(timestamp);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
	private void createNotification(Context _context, String _strMessage)
	{
		try
		{
			NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(_context, HomeActivity.class);
			// CLEAR_TOP reuses an existing HomeActivity and finishes the activities above it,
			// instead of stacking a new copy.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);

			String strTitle = _context.getResources().getString(R.string.app_name);

			NotificationCompat.Builder notification = new NotificationCompat.Builder(_context);
			notification.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_launcher))
						.setTicker(_strMessage)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle(strTitle)
						.setContentText(_strMessage)
						.setVibrate(new long[]{100, 500});
			             
			// BigTextStyle shows the full message when the notification is expanded;
			// setContentText alone is truncated when collapsed.
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(_strMessage);
			notification.setStyle(bigTextStyle);
			
			Notification n = notification.build();
			
			// The fixed id 1 means each new alert replaces the previous notification instead of
			// adding another one.
			nm.notify(1, n);
		}
		catch(Exception e)
		{

		}
	}
}
