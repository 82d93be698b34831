// Small stand-in written for this project: it replaces the ADA object-mapper library (no registry
// serves it) with only what the app calls. Base class of the stored models.
package com.mobandme.ada;

/**
 * A stored object: its row id (column ID, 0 while not stored) and a status. save() inserts
 * entities without a row id, updates the others, and deletes those with status 3. Both fields are
 * transient so Gson neither reads nor writes them; Parcelable models never write them either.
 */
public abstract class Entity
{
    static final int STATUS_DELETED = 3;

    transient long rowId;
    transient int status;

    /** 2 marks the entity changed, 3 deletes it (and its children) on the next save. */
    public void setStatus(int status)
    {
        this.status = status;
    }
}
