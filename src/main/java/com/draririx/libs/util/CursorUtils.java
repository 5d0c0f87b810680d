/*
 * Reads boolean and date columns from a cursor and formats dates for storage, using the shared
 * database date pattern.
 */
package com.draririx.libs.util;

import android.database.Cursor;

import java.util.Date;

public class CursorUtils {
	public static boolean getBoolean(Cursor cursor, int index) {
		// A NULL column reads as false, and any non-zero integer reads as true.
		return !cursor.isNull(index) && cursor.getInt(index) != 0;
	}
	
	public static final Date getDate(Cursor cursor, int columnIndex) {
		return DateFormatUtils.getDate(DateFormatUtils.DB_DATETIME_FORMAT, cursor.getString(columnIndex));
	}
	
	public static final String formatDate(Date date) {
		return DateFormatUtils.formatDate(DateFormatUtils.DB_DATETIME_FORMAT, date);
	}
}
