/*
 * Stores the child entities of a parent in a table whose rows hold each child's columns plus a
 * parent column set to the parent's id. Turning a child into row values and rebuilding it from a
 * cursor are both handed to the child's EntityDao, so getSelectAllFields here must match what that
 * dao's fromDatabase reads. Inserts, deletes and reads all filter on the parent column.
 */
package com.draririx.libs.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.libs.entity.Entity;

import java.util.ArrayList;

public abstract class BaseOneToManyDao<O extends Entity, M extends Entity, MD extends EntityDao<M>> {

    public static final String LOCAL_ID = "_id";
    public static final String PARENT = "parent";
    private MD manyDao;

    public BaseOneToManyDao(MD manyDao) {
        this.manyDao = manyDao;
    }

    protected static String getParentColumnName() {
        return PARENT;
    }

    public final void createTable(final SQLiteDatabase db) {
        db.execSQL(getCreateTableQuery());
    }

    public final void dropTableIfExists(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    public abstract String getCreateTableQuery();

    public abstract String getTableName();

    public abstract String[] getSelectAllFields();

    public void insertByParent(SimpleDbHelper dbHelper, O parent, ArrayList<M> many) {
        if (many != null) {
            int manyCount = many.size();
            ContentValues values = new ContentValues();
            for (int i = 0; i < manyCount; i++) {
                // One ContentValues is reused for every child, so it is cleared each pass to drop
                // the previous child's values.
                values.clear();
                values.putAll(manyDao.getContentValues(many.get(i)));
                // This is put after putAll, so the parent id replaces any parent value that came
                // from the child's own columns.
                values.put(getParentColumnName(), parent.getId());
                dbHelper.getDb().insert(getTableName(), null, values);
            }
        }
    }

    public int deleteByParent(SimpleDbHelper dbHelper, O parent) {
        // Returns the number of rows removed for this parent.
        return dbHelper.getDb().delete(getTableName(), getParentColumnName() + " = " + parent.getId(),
                null);
    }

    public final ArrayList<M> getObjectsFromDb(SimpleDbHelper dbHelper, O parent) {
        ArrayList<M> items = new ArrayList<M>();
        Cursor cursor = dbHelper.getDb().query(getTableName(), getSelectAllFields(), getParentColumnName()
                + " = " + parent.getId(), null, null, null, null, null);
        M temp;
        // moveToFirst is false on an empty result, which gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                temp = manyDao.createItem();
                manyDao.fromDatabase(dbHelper, cursor, temp);
                items.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }
}
