/*
 * Keeps the stored local alerts as an in-memory set, using each alert's timestamp as its key.
 * Lookups scan the loaded entries; each change is followed by save() to write it out. Framework
 * errors are printed and not passed on, so callers get no sign that a call failed.
 */
package com.alletia.meteoalarm.db;

import com.mobandme.ada.ObjectContext;
import com.mobandme.ada.ObjectSet;
import com.mobandme.ada.exceptions.AdaFrameworkException;
import com.alletia.meteoalarm.model.LocalAlert;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalAlertsObjectSet extends ObjectSet<LocalAlert>
{

    ObjectContext mContext;

    public LocalAlertsObjectSet(ObjectContext pContext) throws AdaFrameworkException
    {
        super(LocalAlert.class, pContext);

        mContext = pContext;
    }

    /**
     * Scans the loaded entries in order and returns the first whose timestamp equals the argument,
     * or null when none match.
     */
    public LocalAlert getAlertByTime(long _timestamp)
    {
        LocalAlert pl;
        for (Iterator<LocalAlert> iterator = iterator(); iterator.hasNext(); )
        {
            pl = iterator.next();
            if (pl.getTimestamp() == _timestamp)
                return pl;
        }
        return null;
    }

    /**
     * Adds and saves only when no loaded alert shares the timestamp. Saving two alerts stamped
     * 1000 keeps the first one, and the second call writes nothing.
     */
    public void saveNewAlert(LocalAlert _alert)
    {
        try
        {
            LocalAlert pl = getAlertByTime(_alert.getTimestamp());
            if (pl == null)
            {
                add(_alert);
                save();
            }
        }
        catch (AdaFrameworkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Finds the stored alert by the incoming alert's timestamp and copies its fields in with
     * modificar; save() runs even when no match was found.
     */
    public void updateAlert(LocalAlert _alert)
    {
        LocalAlert pl = getAlertByTime(_alert.getTimestamp());

        if (pl != null)
        {
            pl.modificar(_alert);
        }

        try
        {
            save();
        }
        catch (AdaFrameworkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the loaded entries into a new list, so callers can add to or remove from the result
     * without touching the set; the elements are the same objects.
     */
    public ArrayList<LocalAlert> getAllAlerts()
    {
        ArrayList<LocalAlert> arrayResultat = new ArrayList<LocalAlert>();

        if (this != null)
        {
            for (int i = 0; i < size(); i++)
            {
                LocalAlert alert = get(i);
                arrayResultat.add(alert);
            }
        }

        return arrayResultat;
    }

    public void deleteAlert(long _timestamp)
    {
        LocalAlert pl = getAlertByTime(_timestamp);

        if (pl != null)
        {
            // status 3 marks the entity as deleted on save
            pl.setStatus(3);
        }

        try
        {
            save();
        }
        catch (AdaFrameworkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes every loaded alert and then saves, so the removal reaches storage.
     */
    public void deleteAllALerts()
    {
        try
        {
            removeAll();
            save();
        }
        catch (AdaFrameworkException e)
        {
            e.printStackTrace();
        }
    }


}
