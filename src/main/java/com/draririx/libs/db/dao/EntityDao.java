/*
 * Adds entity rows keyed by the _id column to the table base. toDatabase turns items into
 * ContentValues and fromDatabase rebuilds them from cursors; subclasses extend both, and the read
 * and write methods build on them. A successful insert writes the new row id back into the item.
 * Hook methods let subclasses act after an insert or update and before a delete.
 */
package com.draririx.libs.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.entity.Entity;

import java.util.ArrayList;

public abstract class EntityDao<T extends Entity> extends BaseDao<T> {

    public static final String LOCAL_ID = "_id";

    /**
     * A null item gives empty values instead of failing.
     */
    protected final ContentValues getContentValues(T item) {
        ContentValues values = new ContentValues();
        if (item != null) {
            toDatabase(values, item);
        }
        return values;
    }

    /**
     * An id of zero or less is left out, so a new item carries no _id column.
     */
    protected void toDatabase(final ContentValues values, T item) {
        if (item.getId() > 0) {
            values.put(LOCAL_ID, item.getId());
        }
    }

    /**
     * Reads the id from column 0, so unless a subclass overrides this, getSelectAllFields must
     * list the id column first.
     */
    protected void fromDatabase(final SimpleDbHelper dbHelper, final Cursor cursor, final T item) {
        item.setId(cursor.getLong(0));
    }

    public final T getObjectFromDb(SimpleDbHelper dbHelper, String where) {
        T item = null;

        // The limit "1" returns at most one row, and null is returned when no row matches.
        Cursor cursor = dbHelper.getDb().query(getTableName(), getSelectAllFields(), where, null, null, null,
                null, "1");
        if (cursor.moveToFirst()) {
            item = createItem();
            fromDatabase(dbHelper, cursor, item);
        }
        cursor.close();
        return item;
    }

    public final ArrayList<T> getObjectsFromDb(SimpleDbHelper dbHelper, String where) {
        return this.getObjectsFromDb(dbHelper, where, null);
    }

    public final ArrayList<T> getObjectsFromDb(SimpleDbHelper dbHelper, String where, String orderBy) {
        return this.getObjectsFromDb(dbHelper, false, getTableName(), where, orderBy);
    }

    /**
     * The table argument lets the caller query another table or a join, but the columns still come
     * from getSelectAllFields and each row is read by this dao's fromDatabase.
     */
    public final ArrayList<T> getObjectsFromDb(SimpleDbHelper dbHelper, boolean distinct, String table, String where, String orderBy) {
        ArrayList<T> items = new ArrayList<T>();
        Cursor cursor = dbHelper.getDb().query(distinct, table, getSelectAllFields(), where, null,
                null, null, orderBy, null);
        T temp;
        if (cursor.moveToFirst()) {
            do {
                temp = createItem();
                fromDatabase(dbHelper, cursor, temp);
                items.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public Cursor getCursor(SimpleDbHelper dbHelper, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy, String limit){
        return dbHelper.getDb().query(getTableName(),columns, where, whereArgs, groupBy,
                having, orderBy,limit);
    }    
    
    private boolean isItemInDbById(SimpleDbHelper dbHelper, T item) {

        // Selects a constant instead of real columns because only the row count is used.
        Cursor cursor = dbHelper.getDb().query(getTableName(), SELECT_NO_FIELDS, getWhereById(item), null,
                null, null, null, "1");
        boolean itemInDb = cursor.getCount() > 0;

        cursor.close();
        return itemInDb;
    }

    public String getWhereById(T item) {
        return getWhereById(item.getId());
    }

    public static String getWhereById(long itemId) {
        return LOCAL_ID + "=" + itemId;
    }

    public T getById(SimpleDbHelper dbHelper, long id) {
        return getObjectFromDb(dbHelper, getWhereById(id));
    }

    /**
     * insert returns -1 on failure; in that case the item keeps its old id and the hook is
     * skipped.
     */
    public boolean insert(SimpleDbHelper dbHelper, T item) {
        long id = insert(dbHelper, getContentValues(item));
        if (id == -1) {
            return false;
        } else {
            item.setId(id);
            doAfterAnyInsertOrUpdate(dbHelper, item);
            return true;
        }
    }

    private final long insert(SimpleDbHelper dbHelper, ContentValues values) {
        return dbHelper.getDb().insert(getTableName(), null, values);
    }

    protected void doAfterAnyInsertOrUpdate(SimpleDbHelper dbHelper, T item) {
    }

    public final boolean updateById(SimpleDbHelper dbHelper, T item) {
        // The subclass hook runs before the update is written.
        doAfterAnyInsertOrUpdate(dbHelper, item);
        // update returns a row count, so this is false when no row matched.
        return dbHelper.getDb().update(getTableName(), getContentValues(item), getWhereById(item), null) > 0;
    }

    public boolean insertOrUpdateById(SimpleDbHelper dbHelper, T item) {
        // Updates when a row with the item's id exists; otherwise it inserts, which sets the
        // item's id to the new row id.
        return isItemInDbById(dbHelper, item) ? updateById(dbHelper, item) : insert(dbHelper, item);
    }

    public final boolean deleteById(SimpleDbHelper dbHelper, T item) {
        // The subclass hook runs first, while the row still exists.
        doBeforeAnyDelete(dbHelper, item);
        return dbHelper.getDb().delete(getTableName(), getWhereById(item), null) != -1;
    }

    protected void doBeforeAnyDelete(SimpleDbHelper dbHelper, T item) {
    }
}
