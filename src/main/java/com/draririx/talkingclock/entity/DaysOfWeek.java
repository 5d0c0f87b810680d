package com.draririx.talkingclock.entity;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Repeat days as a bit set: bit (day - 1) for each Calendar day (1 = SUNDAY .. 7 = SATURDAY);
 * 127 is every day, 0 no repeat.
 */
public class DaysOfWeek implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int[] DAY_DISPLAY_ORDER = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	private int coded;

	public DaysOfWeek(int coded) {
		this.coded = coded;
	}

	public void set(int coded) {
		this.coded = coded;
	}

	public int getCoded() {
		return coded;
	}

	public boolean isRepeatSet() {
		return coded != 0;
	}

	public void setDayOfWeek(int day, boolean set) {
		if (set)
			coded |= 1 << (day - 1);
		else
			coded &= ~(1 << (day - 1));
	}

	public HashSet<Integer> getSetDays() {
		HashSet<Integer> days = new HashSet<Integer>();
		for (int day = 1; day <= 7; day++)
			if ((coded & (1 << (day - 1))) != 0)
				days.add(day);
		return days;
	}

	/**
	 * @return days from today (0 if today is set) to the next set day, -1 if none is set
	 */
	public int getNextAlarm(int today) {
		for (int i = 0; i < 7; i++)
			if ((coded & (1 << ((today - 1 + i) % 7))) != 0)
				return i;
		return -1;
	}

	/**
	 * Short names of the set days in display order; "" when none is set.
	 */
	public String toString(Context context, boolean showNever) {
		String[] names = new DateFormatSymbols().getShortWeekdays();
		StringBuilder sb = new StringBuilder();
		for (int day : DAY_DISPLAY_ORDER)
			if ((coded & (1 << (day - 1))) != 0)
				sb.append(sb.length() > 0 ? ", " : "").append(names[day]);
		return sb.toString();
	}
}
