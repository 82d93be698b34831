/*
 * Supplies a ViewPager with one PlaceDetailsFragment per Place and keeps a weak reference to each
 * live page, keyed by position. instantiateItem builds the fragment and records it before the base
 * adapter asks getItem for it. destroyItem drops the entry, so getFragment reaches only pages that
 * are still attached.
 */
package com.alletia.meteoalarm.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alletia.meteoalarm.PlaceDetailsFragment;
import com.alletia.meteoalarm.model.Place;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DetailsPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<Place> places;
    /**
     * Position-to-fragment map held through weak references, so it never keeps a fragment from
     * being collected. An entry exists only from instantiateItem until destroyItem for that
     * position.
     */
    public SparseArray<WeakReference<PlaceDetailsFragment>> mPageReferenceMap = new SparseArray<>();

    public DetailsPagerAdapter(FragmentManager fm, ArrayList<Place> _arrayLlocs) {
        super(fm);
        places = _arrayLlocs;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    /**
     * Returns null when the position has no entry or its fragment has already been collected.
     */
    public PlaceDetailsFragment getFragment(int key) {
        WeakReference<PlaceDetailsFragment> weakReference = mPageReferenceMap.get(key);
        if (weakReference != null) {
            return weakReference.get();
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The weak reference is stored before calling super, because super.instantiateItem calls
        // getItem(), which reads this map through getFragment(). A page restored from saved state
        // is returned without getItem, so the map then takes the fragment super returns.
        PlaceDetailsFragment fragment = PlaceDetailsFragment.newInstance(places.get(position));
        mPageReferenceMap.put(position, new WeakReference<>(fragment));
        Object item = super.instantiateItem(container, position);
        mPageReferenceMap.put(position, new WeakReference<>((PlaceDetailsFragment) item));
        return item;
    }
    /**
     * POSITION_NONE marks every existing page as stale, so notifyDataSetChanged rebuilds all pages
     * from the current places list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
