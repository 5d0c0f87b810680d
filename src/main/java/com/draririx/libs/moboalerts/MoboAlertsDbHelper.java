/*
 * Singleton SQLite helper for the alert database file. When the database is created, it creates
 * the alert table. On a version upgrade it drops and recreates the table, so all stored alerts and
 * their show state are lost.
 */
package com.draririx.libs.moboalerts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;

class MoboAlertsDbHelper extends SimpleDbHelper
{
    // =======================================================
    // Constants
    // =======================================================
    public static final String DATABASE_FILE_NAME = "mobo_alerts.db";
    /**
     * Raising this number triggers onUpgrade, which recreates the table empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static MoboAlertsDbHelper instance = null;

    // =======================================================
    // Singleton
    // =======================================================
    public static MoboAlertsDbHelper getDbHelper(Context ctx)
    {
        // The first call builds the helper, and the constructor stores itself in instance. Later
        // calls return that same object. On the first call the old instance passed along is null.
        return (instance != null) ? instance : new MoboAlertsDbHelper(instance, ctx);
    }

    // =======================================================
    // Variables
    // =======================================================
    private final static MoboAlertDao moboAlertDao = new MoboAlertDao();

	private MoboAlertsDbHelper(SimpleDbHelper oldInstance, Context ctx)
    {
        super(oldInstance, ctx, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    // =======================================================
    // Implementation of SimpleDbHelper
    // =======================================================
    @Override
    public void onCreate(SQLiteDatabase db)

    {
        super.onCreate(db);
        moboAlertDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        super.onUpgrade(db, oldVersion, newVersion);
        // The table is dropped before onCreate runs, so the CREATE TABLE statement does not clash
        // with the old table.
        moboAlertDao.dropTableIfExists(db);
        onCreate(db);
    }
}
