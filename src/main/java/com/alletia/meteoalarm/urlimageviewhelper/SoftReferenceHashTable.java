package com.alletia.meteoalarm.urlimageviewhelper;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * A HashTable wrapper that internally stored soft references. This keeps the rest of  the
 * implementation clean from any need to understand soft references.
 */
public class SoftReferenceHashTable<K, V> {
    /**
     * Backed by Hashtable: single operations are synchronized, and a null key throws.
     */
    Hashtable<K, SoftReference<V>> mTable;

    public SoftReferenceHashTable() {
        super();
        mTable = new Hashtable<K, SoftReference<V>>();
    }

    /**
     * Associates the specified value with the specified key in this hashtable.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be associated with the specified key.
     *
     * @return the old value, or null if key not already present.
     */
    public V put(K key, V value) {
        // Null comes back both for a new key and for an old value the collector already reclaimed.
        SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
        return old == null ? null : old.get();
    }

    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     *
     * @param   key a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     */
    public V get(K key) {
        SoftReference<V> val = mTable.get(key);
        if (val == null) {
            return null;
        }
        // The referent can be reclaimed under memory pressure while its key is still present, so a
        // hit on the key may still yield null.
        V ret = val.get();
        if (ret == null) {
            // clear old soft ref, it is no longer valid
            mTable.remove(key);
        }
        return ret;
    }

    /**
     * Removes the key (and its corresponding value) from this hashtable.
     * This method does nothing if the key is not in the hashtable.
     *
     * @param   k   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    public V remove(K k) {
        // As with put, null also results when the removed value had already been collected.
        SoftReference<V> v = mTable.remove(k);
        return v == null ? null : v.get();
    }
}
