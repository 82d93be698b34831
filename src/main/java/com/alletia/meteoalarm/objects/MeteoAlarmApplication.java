/*
 * Application object that holds app-wide state shared between screens: a flag for whether a new
 * place was added and a list of notification descriptions. Both are plain fields with a getter and
 * a setter, and the list stays null until a caller sets it. On creation it starts the Flurry
 * analytics agent with logging enabled.
 */
package com.alletia.meteoalarm.objects;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.model.NotificacioDescription;

import java.util.ArrayList;

public class MeteoAlarmApplication extends Application
{
	/**
	 * Once set to true, it stays true until some caller resets it with setNewPlaceAdded(false).
	 */
	private boolean isNewPlaceAdded = false;
	
	public boolean isNewPlaceAdded() {
		return isNewPlaceAdded;
	}
	
	public void setNewPlaceAdded(boolean _isNewPlaceAdded) {
		isNewPlaceAdded = _isNewPlaceAdded;
	}	
	
	private ArrayList<NotificacioDescription> listNotificacionsDescriptions;
		
	public ArrayList<NotificacioDescription> getListNotificacionsDescriptions()
	{
		return listNotificacionsDescriptions;
	}

	public void setListNotificacionsDescriptions(ArrayList<NotificacioDescription> _listNotificacionsDescriptions)
	{
		listNotificacionsDescriptions = _listNotificacionsDescriptions;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        
        // configure Flurry
        FlurryAgent.Builder builder = new FlurryAgent.Builder().withLogEnabled(true);
        
        // init Flurry
        builder.build(getApplicationContext(), Constants.FLURRY_API_KEY);
    }
}
