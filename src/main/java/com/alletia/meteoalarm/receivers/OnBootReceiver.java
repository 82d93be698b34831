/*
 * Reloads every alert stored in the database and passes each one's timestamp and message to
 * AlertManager.addAlertInFuture, so that the alerts are scheduled again. Database or scheduling
 * errors are caught and printed.
 */
package com.alletia.meteoalarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alletia.meteoalarm.datamanager.AlertManager;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.LocalAlert;

import java.util.ArrayList;

public class OnBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			//create all alerts from DB
			DataBase.initialize(context);
			DataManagerMeteo dataManagerMeteo = new DataManagerMeteo(context);
			ArrayList<LocalAlert> arrayAlerts = dataManagerMeteo.getAllAlertsFromDB();
			
			// A null or empty result skips creating the AlertManager altogether.
			if (arrayAlerts != null && arrayAlerts.size() > 0)
			{
				AlertManager gestorAlertes = new AlertManager(context);
				
				for (int i = 0; i < arrayAlerts.size(); i++)
				{
					gestorAlertes.addAlertInFuture(arrayAlerts.get(i).getTimestamp(), arrayAlerts.get(i).getStrMessage(), false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
