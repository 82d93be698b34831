// Small stand-in written for this project: it replaces the ADA object-mapper library (no registry
// serves it) with only what the app calls. A list of the stored entities of one type.
package com.mobandme.ada;

import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-memory list is the truth: save() makes the table (and the child tables) hold what the
 * list holds, fill() replaces the list with what the table holds.
 */
public class ObjectSet<T extends Entity> extends ArrayList<T>
{
    private final Class<T> type;
    private final ObjectContext context;

    /** Creates the type's table and its child tables if they do not exist yet. */
    public ObjectSet(Class<T> type, ObjectContext context) throws AdaFrameworkException
    {
        this.type = type;
        this.context = context;
        context.open(type);
    }

    /** Loads every row ordered by ID, replacing the list contents. */
    public void fill() throws AdaFrameworkException
    {
        fill(null, null, "ID");
    }

    /** Loads the rows matching where (with ? placeholders bound to args), replacing the list. */
    public void fill(String where, String[] args, String orderBy) throws AdaFrameworkException
    {
        List<T> rows = context.load(type, where, args, orderBy);
        clear();
        addAll(rows);
    }

    /** Marks every entity deleted; the next save() deletes them. */
    public void removeAll()
    {
        for (T entity : this)
            entity.setStatus(Entity.STATUS_DELETED);
    }

    /**
     * In one transaction: inserts entities without a row id, updates the others, deletes those
     * with status 3 and removes them from the list. Child lists are saved the same way, and child
     * rows of a saved parent that are no longer in its list are deleted.
     */
    public void save() throws AdaFrameworkException
    {
        context.save(this, type);
    }
}
