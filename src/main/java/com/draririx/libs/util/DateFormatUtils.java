/*
 * Parses and formats dates with a caller-supplied formatter, returning null or an empty string
 * when that fails.
 */
package com.draririx.libs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
	/**
	 * formatter definition for SQLite
	 */
	public static final SimpleDateFormat DB_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static final Date getDate(SimpleDateFormat format, String date) {
		Date result = null;
		// SimpleDateFormat keeps mutable state, so a shared instance such as DB_DATETIME_FORMAT is
		// locked while it is in use.
		synchronized (format) {
			try {
				result = format.parse(date);
			} catch (Exception e) {
			}
		}
		
		return result;
	}
	
	public static final String formatDate(SimpleDateFormat format, Date date) {
		String result = "";
		synchronized (format) {
			try {
				result = format.format(date);
			} catch (Exception e) {
			}
		}
		
		return result;
	}
}
