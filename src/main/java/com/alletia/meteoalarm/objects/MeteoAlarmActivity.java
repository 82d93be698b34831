/*
 * Base activity for the app's screens. It keeps itself as mContext, opens the database on every
 * creation and adds debug and logging helpers.
 */
package com.alletia.meteoalarm.objects;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alletia.meteoalarm.BuildConfig;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.sbaseobjects.objects.SFragmentActivity;

/**
 * Base of the app's screens. The database is opened here, before any screen reads
 * DataBase.Context.
 */
public class MeteoAlarmActivity extends SFragmentActivity
{
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		// The application context is passed, so the database does not hold on to this activity.
		DataBase.initialize(getApplicationContext());
	}

	protected boolean isDebugging()
	{
		return BuildConfig.isDebugging;
	}

	protected void elog(Exception e)
	{
		// String.valueOf turns an exception without a message into the text "null".
		Log.e(Constants.LOG_TAG, String.valueOf(e.getMessage()), e);
	}
}
