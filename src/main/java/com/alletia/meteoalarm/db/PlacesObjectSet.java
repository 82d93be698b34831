/*
 * Keeps the stored places as an in-memory set. Entries are looked up by title or by
 * latitude/longitude strings and each change is written with save(). The main-place methods query
 * a separate temporary set filtered on the isPrincipal column, then mark or read the flag.
 * Framework errors are printed and not passed on.
 */
package com.alletia.meteoalarm.db;

import com.mobandme.ada.ObjectContext;
import com.mobandme.ada.ObjectSet;
import com.mobandme.ada.exceptions.AdaFrameworkException;
import com.alletia.meteoalarm.model.Notificacio;
import com.alletia.meteoalarm.model.Place;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlacesObjectSet extends ObjectSet<Place>
{

    ObjectContext mContext;

    public PlacesObjectSet(ObjectContext pContext) throws AdaFrameworkException
    {
        super(Place.class, pContext);

        mContext = pContext;
    }

    /**
     * Returns the first place whose title equals the argument; a null argument never matches
     * because equals(null) is false.
     */
    public Place getPlaceByTitle(String _strTitle)
    {
        Place place;
        for (Iterator<Place> iterator = iterator(); iterator.hasNext(); )
        {
            place = iterator.next();
            if (place.getStrTitle().equals(_strTitle))
                return place;
        }
        return null;
    }

    /**
     * Coordinates are compared as exact strings, so "41.5" and "41.50" count as different places.
     */
    public Place getPlaceByLatLon(String _strLatitude, String _strLongitude)
    {
        Place place;
        for (Iterator<Place> iterator = iterator(); iterator.hasNext(); )
        {
            place = iterator.next();
            if (place.getStrLatitude().equals(_strLatitude) && place.getStrLongitude().equals(_strLongitude))
                return place;
        }
        return null;
    }

    /**
     * Deduplicates by coordinates, not title: a new place with the same lat/lon strings as a
     * stored one is not added, even if its title differs.
     */
    public void saveNewPlace(Place _place)
    {
        try
        {
            Place pl = getPlaceByLatLon(_place.getStrLatitude(), _place.getStrLongitude());
            if (pl == null)
            {
                add(_place);
                save();
            }

        }
        catch (AdaFrameworkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The target is found by _strTitle, not by _place's own title. Old next-day and next-hour
     * children are cleared and saved first, and only then does updateDetails copy _place's data
     * in, followed by a second save.
     */
    public void updatePlaceDetails(Place _place, String _strTitle)
    {
        Place pl = getPlaceByTitle(_strTitle);

        try
        {
            if (pl != null && pl.getArrayNextDays() != null && pl.getArrayNextDays().size() > 0)
            {
                pl.deleteNextDays();
            }
            if (pl != null && pl.getArrayNextHours() != null && pl.getArrayNextHours().size() > 0)
            {
                pl.deleteNextHours();
            }

            save();

            if (pl != null)
            {
                pl.updateDetails(_place);
            }

            save();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Existing notifications are cleared and saved first, then the place is looked up again by
     * title. If that second lookup finds nothing, pl is null and the new list is not applied,
     * although save() still runs.
     */
    public void updatePlaceNotificacions(String _strTitle, List<Notificacio> _arrayNotificacions)
    {
        Place pl = getPlaceByTitle(_strTitle);

        try
        {
            if (pl != null && pl.getArrayNotifications() != null && pl.getArrayNotifications().size() > 0)
            {
                pl.deleteNotificacions();

                save();

                pl = getPlaceByTitle(_strTitle);
            }
        }
        catch (AdaFrameworkException e1)
        {
            e1.printStackTrace();
        }

        if (pl != null)
        {
            pl.updateNotificacions(_arrayNotificacions);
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
     * Returns a new list holding the same Place objects, so changing the list leaves the set as it
     * was.
     */
    public ArrayList<Place> getAllPLaces()
    {
        ArrayList<Place> arrayResultat = new ArrayList<Place>();

        if (this != null)
        {
            for (int i = 0; i < size(); i++)
            {
                Place place = get(i);
                arrayResultat.add(place);
            }
        }

        return arrayResultat;
    }

    public void deleteAllPlaces()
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

    /**
     * Clears the principal flag in the database before setting it on the target. Every row with
     * isPrincipal = "1" is loaded into a temporary set, unflagged and saved, and this set is
     * refilled so its copies match.
     */
    public void markPlaceAsPrincipal(Place _place)
    {
        try
        {
            PlacesObjectSet tempSet = new PlacesObjectSet(this.mContext);

            tempSet.fill("isPrincipal = ?", new String[]
            {
                    "1"
            }, "ID");

            if (tempSet != null)
            {
                for (int i = 0; i < tempSet.size(); i++)
                {
                    Place tempPlace = tempSet.get(i);
                    tempPlace.setIsPrincipal(false);
                }

                tempSet.save();

                // The refill replaces the in-memory entries, so the title lookup below finds a
                // fresh object whose flag is already cleared.
                fill();
            }

            // If no place has _place's title, the method ends with no principal place at all.
            Place pl = getPlaceByTitle(_place.getStrTitle());

            if (pl != null)
            {
                pl.setIsPrincipal(true);

                save();
            }
        }
        catch (AdaFrameworkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lookup is by title, so any stored place with that title is deleted; when none matches,
     * nothing is saved.
     */
    public void deletePlace(Place _place)
    {
        Place pl = getPlaceByTitle(_place.getStrTitle());

        if (pl != null)
        {
            try
            {
                // status 3 marks the entity as deleted on save
                pl.setStatus(3);

                save();
            }
            catch (AdaFrameworkException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries storage directly rather than the loaded entries. If several rows carry the flag, the
     * first returned by the filtered fill wins; null is returned when none is flagged or the query
     * fails.
     */
    public Place getMainPlace()
    {
        try
        {
            PlacesObjectSet tempSet = new PlacesObjectSet(this.mContext);

            tempSet.fill("isPrincipal = ?", new String[]
            {
                    "1"
            }, "ID");

            if (tempSet != null && tempSet.size() > 0)
            {
                Place tempPlace = tempSet.get(0);
                return tempPlace;
            }
        }
        catch (AdaFrameworkException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
