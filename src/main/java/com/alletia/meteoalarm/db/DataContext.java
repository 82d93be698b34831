/*
 * Opens the app's object database under a fixed file name and schema version. It then builds and
 * loads the places set and the local-alerts set, which callers use through public fields.
 */
package com.alletia.meteoalarm.db;

import android.content.Context;

import com.mobandme.ada.ObjectContext;
import com.mobandme.ada.exceptions.AdaFrameworkException;

public class DataContext extends ObjectContext
{

    static final String DATABASE_NAME = "meteoalarm.db";
    static final String DATABASE_FOLDER = "%s/Alletia/meteoalarm/";
    static final int DATABASE_VERSION = 3;

    public static Context mContext;

    public LocalAlertsObjectSet LocalAlertsSet;

    public PlacesObjectSet PlacesSet;

    public DataContext(Context _context)
    {
        super(_context, DATABASE_NAME, DATABASE_VERSION);

        // Exceptions thrown while building or loading the sets are caught inside
        // initializeContext, so the constructor returns normally even when a set is still null or
        // was never filled.
        initializeContext();
    }

    private void initializeContext()
    {
        try
        {
            initializeObjectSets();
        }
        catch (Exception ex)
        {
        }
    }

    private void initializeObjectSets() throws AdaFrameworkException
    {
        PlacesSet = new PlacesObjectSet(this);
        LocalAlertsSet = new LocalAlertsObjectSet(this);

        PlacesSet.fill();
        LocalAlertsSet.fill();
    }
}
