/*
 * Limits the demo build to timed sessions. Turning the master switch on stamps a start time and
 * arms a wakeup alarm for thirty minutes later; turning it off clears the stamp and cancels the
 * alarm. When the alarm fires, the receiver posts a notification whose tap reopens an activity
 * with the session-ended action, and handleIntent turns that action into a blocking dialog
 * offering the full version. The start stamp is one static field shared by all callers and
 * measured on the elapsedRealtime clock.
 */
package com.draririx.talkingclock.demo.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.draririx.talkingclock.demo.receiver.DemoVersionSessionEndedReceiver;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.activity.ShowClockActivity;
import com.draririx.talkingclock.util.NotificationUtils;

public class DemoVersionUtils {
	/**
	 * Notification id; the session-end PendingIntent uses this value plus one as its request code.
	 */
	private static final int FREE_VERSION_NOTIFICATION = -99;
	/**
	 * Thirty minutes, that is 1,800,000 ms.
	 */
	private static final long SESSION_LENGTH_MILLIS = 30 * 60 * 1000;
	/**
	 * Zero means no session is running; updateSessionStartMillisIfMasterSwitchStateChanged sets it
	 * back to zero when the switch goes off.
	 */
	private static long sessionStartMillis = 0;
	private static final String ACTION_SESSION_ENDED = "com.draririx.talkingclock.free.session_ended";

	private static boolean resetAlarmManagerForSessionEnd(Context context,
			boolean set) {
		boolean resetted = false;
		if (MyApplication.isDemo(context)) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			if (set) {
				PendingIntent pi = createPendingIntentForSessionEnd(context);
				// Cancelling first drops any earlier session-end alarm, so only one stays pending.
				// ELAPSED_REALTIME_WAKEUP matches the elapsedRealtime base of getSessionEndMillis
				// and fires even while the device sleeps.
				am.cancel(pi);
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, getSessionEndMillis(), pi);
				resetted = true;
			} else {
				am.cancel(createPendingIntentForSessionEnd(context));
			}
		}
		// True only when an alarm was armed; false after a cancel or in a non-demo build.
		return resetted;
	}

	private static PendingIntent createPendingIntentForSessionEnd(
			Context context) {
		Intent intent = new Intent(context, DemoVersionSessionEndedReceiver.class);
		intent.setAction(ACTION_SESSION_ENDED);
		// The same class, action and request code are used every time, so the cancel in
		// resetAlarmManagerForSessionEnd matches the alarm set earlier; FLAG_UPDATE_CURRENT reuses
		// that PendingIntent.
		return PendingIntent.getBroadcast(context,
				FREE_VERSION_NOTIFICATION + 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void showFreeVersionNotification(Context context,
			boolean forEnded) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (forEnded && MyApplication.isDemo(context)) {
			// Cancelling before notify makes this a new notification, so setOnlyAlertOnce does not
			// mute its sound when a later session ends.
			mNotificationManager.cancel(FREE_VERSION_NOTIFICATION);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context).setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(
							context.getString(R.string.notification_demo_expired_title))
					.setContentText(
							context.getString(R.string.notification_demo_expired_text))
					.setTicker(context.getString(R.string.notification_demo_expired_title))
					.setAutoCancel(true)
					.setOnlyAlertOnce(true)
					.setSound(
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			// Reopens the clock screen when NotificationUtils reports it active, else the launcher
			// activity. The action lets handleIntent recognise the tap, and CLEAR_TOP with
			// SINGLE_TOP brings back a running instance instead of stacking a new one.
			Intent resultIntent = new Intent(context,
					NotificationUtils.isShowClockActive ? ShowClockActivity.class : MyApplication.DOCOMO_LAUNCHER_ACTIVITY_CLASS);
			resultIntent.setAction(ACTION_SESSION_ENDED);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent, 0);
			mBuilder.setContentIntent(resultPendingIntent);
			mNotificationManager.notify(FREE_VERSION_NOTIFICATION,
					mBuilder.build());
		} else {
			mNotificationManager.cancel(FREE_VERSION_NOTIFICATION);
		}

	}

	public static void updateSessionStartMillisIfMasterSwitchStateChanged(
			Context context, boolean masterSwitchPrevState,
			boolean masterSwitchCurrentState) {
		if (MyApplication.isDemo(context)) {
			// Switch off always ends the session. Switch on starts one only on an off-to-on
			// change, so a repeated on keeps the running session and its alarm.
			if (!masterSwitchCurrentState) {
				sessionStartMillis = 0;
				resetAlarmManagerForSessionEnd(context, false);
			} else if (!masterSwitchPrevState && masterSwitchCurrentState) {
				updateSessionStartMillis();
				resetAlarmManagerForSessionEnd(context, true);
			}
		}
	}

	public static void updateSessionStartMillis() {
		sessionStartMillis = SystemClock.elapsedRealtime();
	}

	/**
	 * Example: start 1,000 ms and now 601,000 ms give (1,800,000 - 600,000) / 1000 = 1200 s; past
	 * the end the result is clamped to 0.
	 */
	public static int getSessionSecondsRemaining() {
		return (int) Math.max(
				(SESSION_LENGTH_MILLIS - (SystemClock.elapsedRealtime() - sessionStartMillis)) / 1000,
				0);
	}

	public static long getSessionEndMillis() {
		// With no session (start 0), this is 1,800,000 ms after boot on the elapsedRealtime clock.
		return sessionStartMillis + SESSION_LENGTH_MILLIS;
	}

	public static boolean isSessionValid() {
		return SystemClock.elapsedRealtime() < getSessionEndMillis();
	}

	public static boolean handleIntent(final Context context, Intent intent,
			DialogInterface.OnDismissListener onDismissListener) {
		boolean isValid = false;
		// Returns true for a session-ended intent even in a full build, where
		// showSessionEndedAlertDialog shows nothing.
		if (intent != null && ACTION_SESSION_ENDED.equals(intent.getAction())) {
			DemoVersionUtils.showSessionEndedAlertDialog(context,
					onDismissListener);
			isValid = true;
		}
		return isValid;
	}

	public static void showSessionEndedAlertDialog(final Context context,
			DialogInterface.OnDismissListener onDismissListener) {
		if (MyApplication.isDemo(context)) {
			AlertDialog.Builder dlbDialog = new AlertDialog.Builder(context);
			// Not cancelable, so only the two buttons close it; either one then runs the caller's
			// dismiss listener.
			dlbDialog.setCancelable(false);
			dlbDialog.setTitle(R.string.demo_alert_title);
			dlbDialog.setMessage(R.string.demo_alert_text);
			dlbDialog.setNegativeButton(R.string.demo_alert_understand, null);
			dlbDialog.setPositiveButton(R.string.demo_alert_buy_full,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goToGooglePlayStoreToBuyFullVersion(context);
						}
					});
			AlertDialog dialog = dlbDialog.create();
			dialog.setOnDismissListener(onDismissListener);
			dialog.show();
		}
	}

	public static void goToGooglePlayStoreToBuyFullVersion(Context context) {
		// Opens APP_FULL_VERSION_URL and, if that start throws anything, falls back to the web
		// URL. A second failure is swallowed, so the caller never sees an exception.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(MyApplication.APP_FULL_VERSION_URL)));
		} catch (Throwable e) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(MyApplication.APP_FULL_VERSION_URL_GOOGLE_WEB)));
			} catch (Throwable e2) {
			}
		}
	}
}
