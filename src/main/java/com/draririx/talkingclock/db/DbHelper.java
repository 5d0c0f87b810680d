/*
 * Supplies one shared SQLite helper for the app's database file; when the base helper creates or
 * upgrades the database, it also creates or upgrades the talking item and period tables through a
 * single TalkingItemDao.
 */
package com.draririx.talkingclock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draririx.libs.db.SimpleDbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;

public class DbHelper extends SimpleDbHelper {
	public static final String DATABASE_FILE_NAME = "database.db";
	private static final int DATABASE_VERSION = 25;
	private static final TalkingItemDao talkingItemDao = new TalkingItemDao();

	private static DbHelper instance = null;
	
	public static DbHelper getDbHelper(Context context) {
		// The constructor stores itself in instance, so only the first call builds a helper;
		// oldInstance passed along is therefore always null.
		return instance != null ? instance : new DbHelper(instance, context);
	}

	private DbHelper(SimpleDbHelper oldInstance, Context context) {
		super(oldInstance, context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		
		talkingItemDao.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);

		talkingItemDao.onUpgrade(db, oldVersion, newVersion);
	}
	
	/**
	 * Empties all talking data by dropping and recreating both tables.
	 */
	public void recreateDb() {
		SQLiteDatabase db = getWritableDatabase();
		talkingItemDao.dropTableIfExists(db);
		talkingItemDao.createTable(db);
	}
}
