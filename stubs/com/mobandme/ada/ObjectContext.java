// Small stand-in written for this project: it replaces the ADA object-mapper library (no registry
// serves it) with only what the app calls. Maps annotated entities to an SQLite database.
package com.mobandme.ada;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Opens the database dbName through SQLiteOpenHelper. Each table is created from the annotations
 * (CREATE TABLE IF NOT EXISTS) the first time its type is used: column ID INTEGER PRIMARY KEY
 * AUTOINCREMENT, one column per @TableField, and for child tables (datatype 10) a link column
 * "&lt;parentTable&gt;_ID" with the parent's row id. The version only goes to SQLiteOpenHelper;
 * there is no migration.
 */
public class ObjectContext
{
    private static final Map<Class<?>, Mapping> MAPPINGS = new HashMap<Class<?>, Mapping>();

    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<String>();

    public ObjectContext(Context context, String dbName, int version)
    {
        helper = new SQLiteOpenHelper(context, dbName, null, version)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
    }

    /** The stored shape of one entity type, read once from its annotations. */
    private static final class Mapping
    {
        String table;
        final List<Field> columns = new ArrayList<Field>();
        final List<Field> lists = new ArrayList<Field>();
        final List<Class<?>> listTypes = new ArrayList<Class<?>>();

        String childLink()
        {
            return table + "_ID";
        }
    }

    private static synchronized Mapping mapping(Class<?> type) throws AdaFrameworkException
    {
        Mapping m = MAPPINGS.get(type);
        if (m != null)
            return m;
        Table table = type.getAnnotation(Table.class);
        if (table == null || !Entity.class.isAssignableFrom(type))
            throw new AdaFrameworkException(type.getName() + " is not an Entity with @Table");
        m = new Mapping();
        m.table = table.name();
        for (Class<?> c = type; c != Entity.class; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                TableField tf = f.getAnnotation(TableField.class);
                if (tf == null)
                    continue;
                f.setAccessible(true);
                if (tf.datatype() == 10)
                {
                    Type g = f.getGenericType();
                    Type arg = g instanceof ParameterizedType ? ((ParameterizedType) g).getActualTypeArguments()[0] : null;
                    if (!(arg instanceof Class) || !List.class.isAssignableFrom(f.getType()))
                        throw new AdaFrameworkException(f + ": datatype 10 needs a List<Entity type>");
                    mapping((Class<?>) arg);
                    m.lists.add(f);
                    m.listTypes.add((Class<?>) arg);
                }
                else if (sqlType(tf.datatype()) != null)
                    m.columns.add(f);
                else
                    throw new AdaFrameworkException(f + ": unsupported datatype " + tf.datatype());
            }
        }
        MAPPINGS.put(type, m);
        return m;
    }

    private static String sqlType(int datatype)
    {
        switch (datatype)
        {
            case 1: case 2: case 3: return "INTEGER";
            case 4: return "REAL";
            case 7: return "TEXT";
            default: return null;
        }
    }

    /** Opens the database and creates the type's table and child tables if needed. */
    synchronized SQLiteDatabase open(Class<?> type) throws AdaFrameworkException
    {
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            createTable(db, type, null);
            return db;
        }
        catch (RuntimeException e)
        {
            throw new AdaFrameworkException(e);
        }
    }

    private void createTable(SQLiteDatabase db, Class<?> type, String link) throws AdaFrameworkException
    {
        Mapping m = mapping(type);
        if (createdTables.contains(m.table))
            return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m.table)
                .append(" (ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : m.columns)
        {
            TableField tf = f.getAnnotation(TableField.class);
            sql.append(", ").append(tf.name()).append(' ').append(sqlType(tf.datatype()));
        }
        if (link != null)
            sql.append(", ").append(link).append(" INTEGER");
        db.execSQL(sql.append(')').toString());
        createdTables.add(m.table);
        for (Class<?> child : m.listTypes)
            createTable(db, child, m.childLink());
    }

    <T extends Entity> List<T> load(Class<T> type, String where, String[] args, String orderBy) throws AdaFrameworkException
    {
        try
        {
            return load(open(type), type, where, args, orderBy);
        }
        catch (AdaFrameworkException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AdaFrameworkException(e);
        }
    }

    /** Reads the matching rows, then each row's children ordered by ID. */
    private <T> List<T> load(SQLiteDatabase db, Class<T> type, String where, String[] args, String orderBy) throws Exception
    {
        Mapping m = mapping(type);
        List<T> result = new ArrayList<T>();
        Cursor c = db.query(m.table, null, where, args, null, null, orderBy);
        try
        {
            while (c.moveToNext())
            {
                T entity = type.getDeclaredConstructor().newInstance();
                ((Entity) entity).rowId = c.getLong(c.getColumnIndexOrThrow("ID"));
                for (Field f : m.columns)
                    f.set(entity, read(c, f.getAnnotation(TableField.class)));
                result.add(entity);
            }
        }
        finally
        {
            c.close();
        }
        for (T entity : result)
        {
            String[] parent = {String.valueOf(((Entity) entity).rowId)};
            for (int i = 0; i < m.lists.size(); i++)
                m.lists.get(i).set(entity, load(db, m.listTypes.get(i), m.childLink() + " = ?", parent, "ID"));
        }
        return result;
    }

    private static Object read(Cursor c, TableField tf)
    {
        int i = c.getColumnIndexOrThrow(tf.name());
        switch (tf.datatype())
        {
            case 1: return c.getInt(i) != 0;
            case 2: return c.getInt(i);
            case 3: return c.getLong(i);
            case 4: return c.getDouble(i);
            default: return c.isNull(i) ? null : c.getString(i);
        }
    }

    private static ContentValues values(Mapping m, Entity entity) throws IllegalAccessException
    {
        ContentValues values = new ContentValues();
        for (Field f : m.columns)
        {
            TableField tf = f.getAnnotation(TableField.class);
            Object v = f.get(entity);
            if (v == null)
                values.putNull(tf.name());
            else if (tf.datatype() == 1)
                values.put(tf.name(), ((Boolean) v) ? 1 : 0);
            else if (tf.datatype() == 2)
                values.put(tf.name(), ((Number) v).intValue());
            else if (tf.datatype() == 3)
                values.put(tf.name(), ((Number) v).longValue());
            else if (tf.datatype() == 4)
                values.put(tf.name(), ((Number) v).doubleValue());
            else
                values.put(tf.name(), v.toString());
        }
        return values;
    }

    /**
     * Saves the list in one transaction. Row ids and statuses are changed as it goes and put back
     * if the transaction fails; deleted entities leave their lists only once it has committed.
     */
    synchronized <T extends Entity> void save(List<T> list, Class<T> type) throws AdaFrameworkException
    {
        SQLiteDatabase db = open(type);
        List<Object[]> undo = new ArrayList<Object[]>();
        List<Object[]> deleted = new ArrayList<Object[]>();
        try
        {
            db.beginTransaction();
            try
            {
                saveList(db, list, type, null, 0, undo, deleted);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception e)
        {
            for (int i = undo.size() - 1; i >= 0; i--)
            {
                Entity entity = (Entity) undo.get(i)[0];
                entity.rowId = (Long) undo.get(i)[1];
                entity.status = (Integer) undo.get(i)[2];
            }
            throw e instanceof AdaFrameworkException ? (AdaFrameworkException) e : new AdaFrameworkException(e);
        }
        for (Object[] d : deleted)
        {
            ((List<?>) d[0]).remove(d[1]);
            ((Entity) d[1]).status = 0;
        }
    }

    /**
     * Deletes the entities with status 3 and inserts or updates the others (with link = parentId
     * for children). An update that finds no row inserts a new one. Returns the row ids kept.
     */
    private Set<Long> saveList(SQLiteDatabase db, List<?> list, Class<?> type, String link, long parentId,
                               List<Object[]> undo, List<Object[]> deleted) throws Exception
    {
        Mapping m = mapping(type);
        Set<Long> kept = new HashSet<Long>();
        if (list == null)
            return kept;
        for (Object o : list)
        {
            Entity entity = (Entity) o;
            undo.add(new Object[] {entity, entity.rowId, entity.status});
            if (entity.status == Entity.STATUS_DELETED)
            {
                if (entity.rowId != 0)
                    deleteRow(db, m, entity.rowId);
                entity.rowId = 0;
                deleted.add(new Object[] {list, entity});
                continue;
            }
            ContentValues values = values(m, entity);
            if (link != null)
                values.put(link, parentId);
            if (entity.rowId == 0
                    || db.update(m.table, values, "ID = ?", new String[] {String.valueOf(entity.rowId)}) == 0)
                entity.rowId = db.insertOrThrow(m.table, null, values);
            entity.status = 0;
            kept.add(entity.rowId);
            for (int i = 0; i < m.lists.size(); i++)
            {
                Set<Long> children = saveList(db, (List<?>) m.lists.get(i).get(entity), m.listTypes.get(i),
                        m.childLink(), entity.rowId, undo, deleted);
                deleteChildren(db, mapping(m.listTypes.get(i)), m.childLink(), entity.rowId, children);
            }
        }
        return kept;
    }

    /** Deletes the child rows of parentId whose ids are not in keep, with their own children. */
    private void deleteChildren(SQLiteDatabase db, Mapping child, String link, long parentId, Set<Long> keep)
            throws AdaFrameworkException
    {
        List<Long> stale = new ArrayList<Long>();
        Cursor c = db.query(child.table, new String[] {"ID"}, link + " = ?",
                new String[] {String.valueOf(parentId)}, null, null, null);
        try
        {
            while (c.moveToNext())
                if (!keep.contains(c.getLong(0)))
                    stale.add(c.getLong(0));
        }
        finally
        {
            c.close();
        }
        for (long id : stale)
            deleteRow(db, child, id);
    }

    private void deleteRow(SQLiteDatabase db, Mapping m, long id) throws AdaFrameworkException
    {
        for (Class<?> child : m.listTypes)
            deleteChildren(db, mapping(child), m.childLink(), id, Collections.<Long>emptySet());
        db.delete(m.table, "ID = ?", new String[] {String.valueOf(id)});
    }
}
