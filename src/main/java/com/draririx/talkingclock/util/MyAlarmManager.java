/*
 * Schedules the AlarmManager broadcasts to MyTalkingReceiver that drive each talking period. A
 * start alarm fires at the next talk, an end-event alarm fires at start plus duration, and a
 * snoozed end event runs on the elapsed-realtime clock. The reset methods recompute a period's
 * start with calculateTalkingPeriodStartMillis, store it on the period, then schedule or cancel
 * its alarms, persist the period, refresh the widget and request a backup. The three PendingIntent
 * factories all use the period id as request code and differ only by action, which keeps the
 * alarms of one period apart. One static Calendar is shared and guarded by synchronizing on it.
 */
package com.draririx.talkingclock.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.ui.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class MyAlarmManager {

	/**
	 * The period id is appended to these prefixes, e.g. period 7 gives "...clock_7" for the start
	 * alarm and "...clock_end_event_7" for its end event.
	 */
	private static final String ACTION_CLOCK = "com.draririx.talkingclock.clock_";
	private static final String ACTION_CLOCK_END_EVENT = ACTION_CLOCK + "end_event_";
	private static final String ACTION_CLOCK_SNOOZED_END_EVENT = ACTION_CLOCK + "snoozed_end_event_";

	/**
	 * Shared by calculateTalkingPeriodStartMillis and getDaysDistance. Its lock must be held
	 * across both, because getDaysDistance reads the day of week that the caller has just set.
	 */
	private static Calendar c = Calendar.getInstance();

	/**
	 * Cancels all three alarms of every period of the item. Passing 0 as the start time does not
	 * matter for cancel, because PendingIntent matching ignores extras and compares action,
	 * component and request code.
	 */
	public static void cancelAlarmManagerForItem(Context context, TalkingItem item) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (TalkingPeriod p : item.getTalkingPeriods()) {
			alarmManager.cancel(createPendingIntentForPeriod(context, p, 0));
			alarmManager.cancel(createPendingIntentForPeriodEndEvent(context, p, 0));
			alarmManager.cancel(createPendingIntentForPeriodSnoozedEndEvent(context, p));
			DebugLog.logPeriodEnabled(context, item, p, false);
		}
		WidgetProvider.refreshWidget(context);
	}

	/**
	 * True for manual items and for items with no repeat days, i.e. items that run only once.
	 */
	public static boolean shouldBeDisabledAfterWorkIsFinished(TalkingItem item) {
		return (item.isManual() || item.getDaysOfWeek().isRepeatSet() == false);
	}

	/**
	 * Runs when a period's work is finished. When allowed, a one-shot item has its snooze cleared
	 * and its period disabled before the reset, so the reset already sees that state. A repeating
	 * item is simply rescheduled for its next occurrence. forceCancelSnooze is false here, so no
	 * snoozed end-event alarm is cancelled.
	 */
	public static void endAlarmManagerForPeriodAndSetNextInSomeTime(Context context, DbHelper db, TalkingItem item, TalkingPeriodDao dao, TalkingPeriod period, boolean allowDisableAtThisPoint) {
		if (allowDisableAtThisPoint && shouldBeDisabledAfterWorkIsFinished(item)) {
			// one-shot item - after this point it stays disabled, so cancel the snooze
			period.setElapsedSnoozedMillis(-1);
			period.setEnabledInBackground(false);
		}
		resetAlarmManagerForPeriod(context, item, period, false);
		TalkingItemsListFragment.sendBroadcastForRefresh(context, item.isManual());
		WidgetProvider.refreshWidget(context);
	}

	/**
	 * Reloads every item and resets its alarms, cancelling snoozed end events too, inside one
	 * transaction. If any exception occurs it is swallowed and setTransactionSuccessful is
	 * skipped, so writes made through this database in the transaction roll back.
	 */
	public static void resetAlarmManagerForAllItems(Context context) {
		DebugLog.log(context, "resetAlarmManagerForAllItems");
		DbHelper db = DbHelper.getDbHelper(context);
		SQLiteDatabase database = db.getDb();
		database.beginTransaction();
		try {
			TalkingItemDao dao = new TalkingItemDao();
			ArrayList<TalkingItem> talkingItems = dao.getObjectsFromDb(db, null);
			for (TalkingItem ti : talkingItems) {
				resetAlarmManagerForItem(context, ti, true);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			try {
				database.endTransaction();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * With forceCancelSnooze true, each period's snoozed end-event alarm is cancelled as well.
	 */
	public static void resetAlarmManagerForItem(Context context, TalkingItem item, boolean forceCancelSnooze) {
		DebugLog.log(context, "resetAlarmManagerForItem");
		for (TalkingPeriod p : item.getTalkingPeriods()) {
			resetAlarmManagerForPeriod(context, item, p, forceCancelSnooze);
		}
	}

	/**
	 * Either schedules the period's start and end-event alarms or cancels them. In both cases the
	 * period is persisted afterwards.
	 */
	private static void resetAlarmManagerForPeriod(Context context, TalkingItem item, TalkingPeriod period, boolean forceCancelSnooze) {
		boolean changedForPeriod = false;
		long startTimeMillis;
		AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Because && binds tighter than ||, an enabled period is scheduled when its item is
		// automatic with repeat days set, or when no alarm of the period is snoozed or ringing. So
		// a manual or one-shot item with a snoozed or ringing alarm falls into the cancel branch.
		if (period.isEnabledInBackground() && (item.isManual() == false && item.getDaysOfWeek().isRepeatSet() || period.isAlarmSnoozedOrRinging() == false)) {
			startTimeMillis = period.getTalkingStartMillis();
			{
				// When the freshly computed start differs from the stored one, changedForPeriod
				// makes setNextAlarmManagerForPeriod use the new start as the next talk even if it
				// is already past, e.g. a period still running from yesterday.
				long freshTalkingStartMillis = calculateTalkingPeriodStartMillis(item, period);
				if (startTimeMillis != freshTalkingStartMillis) {
					changedForPeriod = true;
					startTimeMillis = freshTalkingStartMillis;
					period.setTalkingStartMillis(startTimeMillis);
				}
			}
			setNextAlarmManagerForPeriod(context, item, period, alarmManager, startTimeMillis, changedForPeriod);
			// update end event
			PendingIntent piOnEndEvent = createPendingIntentForPeriodEndEvent(context.getApplicationContext(), period, startTimeMillis);
			// cancel it first to make sure it exists only one time.
			alarmManager.cancel(piOnEndEvent);
			long durationMillis = ClockUtils.getMillisFromSeconds(period.getDurationSeconds());
			// Example: a start of 08:00 and a duration of 3600 seconds put the end event at 09:00.
			long endEventTimeMillis = startTimeMillis + durationMillis;
			alarmManagetSetExact(alarmManager, AlarmManager.RTC_WAKEUP, endEventTimeMillis, piOnEndEvent);
			DebugLog.logPeriodEnabled(context, item, period, true);
		} else {
			// talking item is not enabled - cancel all
			startTimeMillis = -1;
			period.setTalkingStartMillis(startTimeMillis);
			// Only the start and end-event alarms are cancelled here; the snoozed end event stays
			// unless forceCancelSnooze is set.
			alarmManager.cancel(createPendingIntentForPeriod(context.getApplicationContext(), period, 0));
			alarmManager.cancel(createPendingIntentForPeriodEndEvent(context.getApplicationContext(), period, 0));
			DebugLog.logPeriodEnabled(context, item, period, false);
		}
		if (forceCancelSnooze) {
			alarmManager.cancel(createPendingIntentForPeriodSnoozedEndEvent(context.getApplicationContext(), period));
		}
		// the talking start millis may have changed - persist the period
		period.update(context);
		WidgetProvider.refreshWidget(context);
		// request a backup of the changed data
		new BackupManager(context).dataChanged();
	}

	/**
	 * Reschedules the next talk from a known start without treating it as changed, and looks up
	 * the AlarmManager itself.
	 */
	public static void setNextAlarmManagerForPeriod(Context context, TalkingItem item, TalkingPeriod period, long startTimeMillis) {
		setNextAlarmManagerForPeriod(context, item, period, (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE), startTimeMillis, false);
	}

	private static void setNextAlarmManagerForPeriod(Context context, TalkingItem item, TalkingPeriod period, AlarmManager alarmManager, long startTimeMillis, boolean changedForPeriod) {
		DebugLog.log(context, "setNextAlarmManagerForPeriod");
		// get millis
		long nowTimeMillis = System.currentTimeMillis();
		long frequencyMillis = ClockUtils.getMillisFromSeconds(period.getFrequency());
		long lastTalkTimeMillis;
		// A start that was just recomputed also counts as in the future, so the first talk fires
		// at the start time itself.
		boolean isStartTimeInFuture = (startTimeMillis > nowTimeMillis || changedForPeriod == true);
		if (isStartTimeInFuture) {
			lastTalkTimeMillis = startTimeMillis;
		} else {
			// Moves back to the latest point on the frequency grid counted from the start.
			// Example: start 08:00, frequency 900 s and now 08:37 give 08:37 minus (37 min mod 15
			// min) = 08:30.
			lastTalkTimeMillis = nowTimeMillis - (nowTimeMillis - startTimeMillis) % frequencyMillis;
		}
		long durationMillis = ClockUtils.getMillisFromSeconds(period.getDurationSeconds());
		DebugLog.log(context, String.format("nowTimeMillis=%1$s, frequencyMillis=%2$s, lastTalkMillis=%3$s, durationMillis=%4$s, forceStartMillis=%5$s, isStartInFuture=%6$s", nowTimeMillis, frequencyMillis, lastTalkTimeMillis, durationMillis, changedForPeriod, isStartTimeInFuture));
		// Schedules only while the next grid point stays inside the period. With start 08:00 and
		// duration 3600 s, a last talk at 08:45 gives 09:00 <= 09:00, so it fires at 09:00. A last
		// talk at 09:00 gives 09:15, and nothing is scheduled.
		if (isStartTimeInFuture || lastTalkTimeMillis + frequencyMillis <= startTimeMillis + durationMillis) {
			long nextTalkTimeMillis;
			if (isStartTimeInFuture) {
				nextTalkTimeMillis = lastTalkTimeMillis;
			} else {
				nextTalkTimeMillis = lastTalkTimeMillis + frequencyMillis;
			}
			DebugLog.log(context, String.format("nextTalkMillis=%1$s", nextTalkTimeMillis));
			// The extras carry the period's start and end, not the next talk time, so the receiver
			// learns the whole window.
			PendingIntent piOnStartEvent = createPendingIntentForPeriod(context.getApplicationContext(), period, startTimeMillis);
			// cancel it first to make sure it exists only one time.
			alarmManager.cancel(piOnStartEvent);
			alarmManagetSetExact(alarmManager, AlarmManager.RTC_WAKEUP, nextTalkTimeMillis, piOnStartEvent);
		}
	}

	/**
	 * Arms the snoozed end event on the elapsed-realtime clock at the period's stored elapsed
	 * snoozed millis. This happens only while the period is enabled, its alarm is snoozed and the
	 * master switch is on; otherwise the alarm is cancelled. Returns whether an alarm was set.
	 */
	public static boolean resetAlarmManagerForPeriodSnoozedEndEvent(Context context, TalkingPeriod period) {
		boolean snoozeSet = false;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (period.isEnabledInBackground() && period.isAlarmSnoozed() && PrefsUtils.isMasterSwitchEnabled(context)) {
			PendingIntent piOnEndEvent = createPendingIntentForPeriodSnoozedEndEvent(context, period);
			// cancel it first to make sure it exists only one time.
			alarmManager.cancel(piOnEndEvent);
			alarmManagetSetExact(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, period.getElapsedSnoozedMillis(), piOnEndEvent);
			snoozeSet = true;
		} else {
			alarmManager.cancel(createPendingIntentForPeriodSnoozedEndEvent(context, period));
		}
		return snoozeSet;
	}

	/**
	 * From KitKat on, set may be batched and delayed by the system, so setExact is needed there;
	 * older versions deliver set at the given time.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void alarmManagetSetExact(AlarmManager alarmManager, int tipe, long triggerAtMillis, PendingIntent pendingIntent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// set exact to be accurate on next android versions
			alarmManager.setExact(tipe, triggerAtMillis, pendingIntent);
		} else {
			alarmManager.set(tipe, triggerAtMillis, pendingIntent);
		}
	}

	/**
	 * All three factories use the period id, cast to int, as request code. Their distinct actions
	 * stop them from replacing each other, and FLAG_UPDATE_CURRENT refreshes the extras of an
	 * existing match.
	 */
	private static PendingIntent createPendingIntentForPeriod(Context context, TalkingPeriod period, long startTimeMillis) {
		Intent i = new Intent(context, MyTalkingReceiver.class);
		i.setAction(ACTION_CLOCK + period.getId());
		i.putExtra("id", period.getId());
		i.putExtra("is_end_event", false);
		i.putExtra("start_time_millis", startTimeMillis);
		i.putExtra("end_time_millis", ClockUtils.getMillisFromSeconds(period.getDurationSeconds()) + startTimeMillis);
		return PendingIntent.getBroadcast(context, (int) period.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent createPendingIntentForPeriodEndEvent(Context context, TalkingPeriod period, long startTimeMillis) {
		Intent i = new Intent(context, MyTalkingReceiver.class);
		// this action is important! it allows to differentiate intents (important for PendingIntent pi), Set action also if extras are differ!
		i.setAction(ACTION_CLOCK_END_EVENT + period.getId());
		i.putExtra("id", period.getId());
		i.putExtra("is_end_event", true);
		// extra for start and end times
		i.putExtra("start_time_millis", startTimeMillis);
		i.putExtra("end_time_millis", ClockUtils.getMillisFromSeconds(period.getDurationSeconds()) + startTimeMillis);
		return PendingIntent.getBroadcast(context, (int) period.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Flags an end event like the regular end-event intent, but carries no start or end times.
	 */
	private static PendingIntent createPendingIntentForPeriodSnoozedEndEvent(Context context, TalkingPeriod period) {
		Intent i = new Intent(context, MyTalkingReceiver.class);
		i.setAction(ACTION_CLOCK_SNOOZED_END_EVENT + period.getId());
		i.putExtra("id", period.getId());
		i.putExtra("is_end_event", true);
		return PendingIntent.getBroadcast(context, (int) period.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static long calculateTalkingPeriodStartMillis(TalkingItem item, TalkingPeriod period) {
		return calculateTalkingPeriodStartMillis(item, period, System.currentTimeMillis());
	}

	/**
	 * Returns the period's start time, with milliseconds zeroed, on the day picked by
	 * getDaysDistance. Example: timeMillis at Monday 10:00, start 08:00, end 09:00; the period has
	 * ended today, so the day moves to Tuesday, and if getNextAlarm returns 0 for Tuesday the
	 * result is Tuesday 08:00.
	 */
	public static long calculateTalkingPeriodStartMillis(TalkingItem item, TalkingPeriod period, long timeMillis) {
		synchronized(c) {
			c.setTimeInMillis(timeMillis);
			int nowHours = c.get(Calendar.HOUR_OF_DAY);
			int nowMinutes = c.get(Calendar.MINUTE);
			int nowSeconds = c.get(Calendar.SECOND);
			HoursMinutes hoursAndMinutes = new HoursMinutes(period.getStartSeconds());
			c.set(Calendar.HOUR_OF_DAY, hoursAndMinutes.hours);
			c.set(Calendar.MINUTE, hoursAndMinutes.minutes);
			c.set(Calendar.SECOND, hoursAndMinutes.seconds);
			c.set(Calendar.MILLISECOND, 0);
			// Adding to DAY_OF_WEEK shifts the actual date across week and month borders, e.g.
			// Saturday plus one becomes the next Sunday.
			c.add(Calendar.DAY_OF_WEEK, getDaysDistance(item, period, nowHours, nowMinutes, nowSeconds));
			return c.getTimeInMillis();
		}
	}

	/**
	 * Reads today from c, so it must run under c's lock, after c has been set to the reference
	 * time.
	 */
	private static int getDaysDistance(TalkingItem item, TalkingPeriod period, int nowHours, int nowMinutes, int nowSeconds) {
		int addDays = 0;
		int nowTotalSeconds = ClockUtils.getTotalSeconds(nowHours, nowMinutes, nowSeconds);
		int todayValue = c.get(Calendar.DAY_OF_WEEK);
		int yesterdayValue = (todayValue > Calendar.SUNDAY ? todayValue - 1 : Calendar.SATURDAY);
		// End seconds can pass one day. Example: start 23:00 (82800), end 25:00 (90000), now 00:30
		// (1800): 90000 > 88200 and 82800 > 1800, so yesterday's run is still going and -1 is
		// returned.
		if (item.isManual() == false && period.getEndSeconds() > nowTotalSeconds + ClockUtils.SECONDS_IN_DAY && period.getStartSeconds() > nowTotalSeconds && (item.getDaysOfWeek().isRepeatSet() == false || item.getDaysOfWeek().getSetDays().contains(yesterdayValue) == true)) {
			// item from yesterday is still running - set for yesterday!
			addDays = -1;
		} else {
			if (period.getEndSeconds() <= nowTotalSeconds) {
				// period with time less than now - set for next day!
				addDays++;
				// Moves to the next day, wrapping Saturday (7) to Sunday (1): 7 % 7 + 1 = 1, while
				// Tuesday gives 3 % 7 + 1 = 4.
				todayValue = todayValue % Calendar.SATURDAY + 1;
			}
			int daysUntillNext = item.getDaysOfWeek().getNextAlarm(todayValue);
			// A result of zero or less from getNextAlarm adds no days.
			if (daysUntillNext > 0) {
				addDays += daysUntillNext;
			}
		}
		return addDays;
	}

}
