/*
 * Callbacks through which the places menu reports a new favourite or a deleted place.
 */
package com.alletia.meteoalarm.adapters;

import com.alletia.meteoalarm.model.Place;

public interface MenuPlaceChangedListener {

    void onPreferitChanged();

    void onPlaceDeleted(Place _lloc);
}
