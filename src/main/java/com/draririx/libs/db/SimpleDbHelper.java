package com.draririx.libs.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one writable database open for its lifetime; the DAOs reach it through getDb.
 */
public class SimpleDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_FILE_NAME = "database.db";
    protected SQLiteDatabase db;
    private static final String TAG = "SimpleDbHelper";

    protected SimpleDbHelper(SimpleDbHelper oldInstance, Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // The previous helper's database is closed before this one opens it.
        if (oldInstance != null) {
            oldInstance.close();
        }
        // The database is opened or created right away, so the constructor can throw SQLException.
        open();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called from within getWritableDatabase on first creation; it stores the database being
        // created.
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the Sqlite database for writing, creating it if needed.
     *
     * @return this (self reference, allowing this to be chained in an
     * initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    private SimpleDbHelper open() throws SQLException {
        db = getWritableDatabase();
        return this;
    }

    /**
     * Retrieves db (called from the DAO classes)
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Closes db
     */
    @Override
    public void close() {
        // Closes only the stored database handle, not the helper itself; reopen obtains it again.
        db.close();
    }

    public final void reopen() {
        open();
    }
}
