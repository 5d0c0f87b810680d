/*
 * A base for single-table data access objects. Subclasses supply the table name, the create
 * statement, the select columns and a blank item, and this class creates, drops and upgrades that
 * table on a given database.
 */
package com.draririx.libs.db.dao;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T> {

    public static final String[] SELECT_NO_FIELDS = new String[]{"''"};
    public static final String GET_ALL_ITEMS = "";

    public void createTable(final SQLiteDatabase db) {
        db.execSQL(getCreateTableQuery());
    }
    
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Steps through each version after oldVersion up to newVersion in order: going from 2 to 4
        // calls onUpgradeTo for 3 and then 4, and nothing runs when the two are equal.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            this.onUpgradeTo(db, i);
        }
    }

    public void onUpgradeTo(SQLiteDatabase db, int newVersion) {
    }

    public void dropTableIfExists(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }   
    

    public abstract T createItem();

    public abstract String getCreateTableQuery();

    public abstract String[] getSelectAllFields();

    public abstract String getTableName();
}
