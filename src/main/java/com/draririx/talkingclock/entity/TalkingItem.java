/*
 * Holds one talking schedule: a label, colour, weekdays and an ordered list of periods, with flags
 * for manual and quick clocks. Setters that touch periods fan out to every period in the list. For
 * manual items, startManualClockAt lays the periods out one after another from a chosen start, and
 * stopManualClock clears their starts again.
 */
package com.draririx.talkingclock.entity;

import com.draririx.libs.entity.Entity;
import com.draririx.libs.util.ClockUtils;

import java.util.ArrayList;

public class TalkingItem extends Entity {

	private static final long serialVersionUID = 8719188608392297466L;

	private boolean isManual;
	private String label;
	/**
	 * Final; setNewTalkingPeriods replaces its contents, so the list returned by getTalkingPeriods
	 * stays the same object.
	 */
	private final ArrayList<TalkingPeriod> talkingPeriods;
	private final DaysOfWeek daysOfWeek;
	private int colorIndex;
	private boolean isQuickClock;

	public TalkingItem() {
		isManual = false;
		label = "";
		colorIndex = 0;
		talkingPeriods = new ArrayList<TalkingPeriod>();
		daysOfWeek = new DaysOfWeek(0);
		isQuickClock = false;
	}

	public void setManual(boolean isManual) {
		this.isManual = isManual;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNewTalkingPeriods(ArrayList<TalkingPeriod> talkingPeriods) {
		this.talkingPeriods.clear();
		this.talkingPeriods.addAll(talkingPeriods);
	}

	public void setDaysOfWeek(DaysOfWeek daysOfWeek) {
		// Copies the coded days into the owned DaysOfWeek; null leaves the days unchanged.
		if (daysOfWeek != null)
			this.daysOfWeek.set(daysOfWeek.getCoded());
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public void setQuickClock(boolean isQuickClock) {
		this.isQuickClock = isQuickClock;
	}

	public void setEnabledInBackground(boolean enabledInBackground) {
		for (TalkingPeriod tp : getTalkingPeriods()) {
			tp.setEnabledInBackground(enabledInBackground);
		}
	}

	public void setElapsedSnoozedMillis(long elapsedSnoozedMillis) {
		for (TalkingPeriod tp : getTalkingPeriods()) {
			tp.setElapsedSnoozedMillis(elapsedSnoozedMillis);
		}
	}

	public void startManualClockAt(int seconds) {
		// Example: seconds 100, period A with offset 10 and duration 60, then B with offset 5 and
		// duration 30, gives A at 110 and B at 175. If B is offset from start, it counts from 100
		// and gets 105. Starts of a day or more wrap in setStartSeconds.
		int lastEnd = seconds;
		for (TalkingPeriod tp : getTalkingPeriods()) {
			if (tp.isOffsetFromStart()) {
				lastEnd = seconds;
			}
			tp.setStartSeconds(lastEnd + tp.getOffsetSeconds());
			lastEnd += tp.getOffsetSeconds() + tp.getDurationSeconds();
		}
	}

	public void stopManualClock() {
		for (TalkingPeriod tp : getTalkingPeriods()) {
			tp.resetStartTimeForManualItem();
		}
	}

	public boolean isManual() {
		return isManual;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<TalkingPeriod> getTalkingPeriods() {
		return talkingPeriods;
	}

	public DaysOfWeek getDaysOfWeek() {
		return daysOfWeek;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public boolean isQuickClock() {
		return isQuickClock;
	}

	/**
	 * @return try to find at least one enabled talking period and if it is -
	 *         return true
	 */
	public boolean isEnabledInBackground() {
		if (getTalkingPeriods() != null) {
			for (TalkingPeriod tp : getTalkingPeriods()) {
				if (tp.isEnabledInBackground()) {
					return true;
				}
			}
		}
		return false;
	}

	public int getMinStartSeconds() {
		int minStartSeconds;
		// Manual items have no fixed start, so 0; a non-manual item with no periods returns
		// SECONDS_IN_DAY.
		if (isManual()) {
			minStartSeconds = 0;
		} else {
			minStartSeconds = ClockUtils.SECONDS_IN_DAY;
			for (TalkingPeriod tp : getTalkingPeriods()) {
				minStartSeconds = Math.min(minStartSeconds,
						tp.getStartSeconds());
			}
		}
		return minStartSeconds;
	}

	public int getMaxEndSeconds() {
		int maxEndSeconds = 0;
		for (TalkingPeriod tp : getTalkingPeriods()) {
			if (isManual()) {
				// Manual items get the sum of offsets and durations, the length when each period
				// follows the previous one. Other items get the latest end, which can pass a day.
				maxEndSeconds += tp.getOffsetSeconds() + tp.getDurationSeconds();
			} else {
				maxEndSeconds = Math.max(maxEndSeconds, tp.getEndSeconds());
			}
		}
		return maxEndSeconds;
	}

	public boolean isThisPeriodOnlyOneEnabled(TalkingPeriod newPeriod) {
		int enabledCount = 0;
		boolean isNewPeriodEnabled = false;
		for (TalkingPeriod tp : talkingPeriods) {
			if (tp.isEnabledInBackground()) {
				enabledCount++;
				// The flag is overwritten on each enabled period, but it only matters when exactly
				// one is enabled.
				isNewPeriodEnabled = newPeriod.getId() == tp.getId();
			}
		}
		return enabledCount == 1 && isNewPeriodEnabled;
	}
}
