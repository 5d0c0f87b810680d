/*
 * Provides time-unit constants and small helpers that turn hour, minute and second values into
 * totals, 12-hour clock parts and zero-padded text, plus a snapshot of the current local time of
 * day.
 */
package com.draririx.libs.util;

import android.content.Context;

import com.draririx.libs.R;
import com.draririx.libs.entity.HoursMinutes;

import java.util.Calendar;
import java.util.Date;

public class ClockUtils {
	public static final int MILLIS_IN_SECOND = 1000;
	public static final int MILLIS_IN_MINUTE = MILLIS_IN_SECOND * 60;
	public static final int MILLIS_IN_HOUR = MILLIS_IN_MINUTE * 60;
	public static final int MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;
	
	
	public static final int SECONDS_IN_MINUTE = 60;
	public static final int SECONDS_IN_HOUR = SECONDS_IN_MINUTE * 60;
	public static final int SECONDS_IN_DAY = SECONDS_IN_HOUR * 24;
	public static final int SECONDS_IN_WEEK = SECONDS_IN_DAY * 7;
	/**
	 * Counts a year as 365 days, so leap days are not included.
	 */
	public static final int SECONDS_IN_YEAR = SECONDS_IN_DAY * 365;
	
	public static int getTotalSeconds(int hours, int minutes, int seconds) {
		return hours * SECONDS_IN_HOUR + minutes * SECONDS_IN_MINUTE + seconds;
	}
	
	public static int getAmPmHours(int hours) {
		// Convert the hours to 12-hours format
		int amPmHours = (hours - 1) % 12;
		
		if (amPmHours < 0) {
			amPmHours += 12;
		}
		
		amPmHours += 1;
		
		return amPmHours;
	}
	
	/**
	 * get string representation (like "AM" or "PM") of the specified hours
	 */
	public static String getAmPmString(Context context, int hours) {
		// A negative hour leaves a negative remainder and so reads as AM.
		boolean isPM = (hours % 24) >= 12;
		
		return context.getString(isPM ? R.string.generic_pm : R.string.generic_am);
	}
	
	public static final String getNumberStringWithLeadingZero(int number) {
		// Negative numbers collapse to "00". Values of 10 or more are returned unpadded, so 123
		// gives "123".
		if (number < 0) {
			return "00";
		}
		
		boolean needsLeadingZero = (number < 10) && (number >= 0);
		
		return needsLeadingZero ? "0" + number : "" + number;
	}
	
	
	/**
	 * get the time elapsed since midnight
	 */
	public static HoursMinutes getRawSecondsFromDayStart(boolean includeSeconds) {
		// The fields are read in the device's default time zone, and the seconds field is 0 when
		// includeSeconds is false.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		
		return new HoursMinutes(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), includeSeconds ? calendar.get(Calendar.SECOND) : 0);
	}
}
