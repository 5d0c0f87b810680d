/*
 * Shows or removes the single ongoing notification that marks the talking clock as active, always
 * under the id NOTIFICATION_ONGOING. refreshNotificationOngoing follows the master switch and
 * reposts the notification. showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled shows it only
 * when the database holds enabled periods. Either way it is removed when the priority preference
 * is at the off level. Tapping it opens ShowClockActivity while isShowClockActive is set, and the
 * launcher activity otherwise.
 */
package com.draririx.talkingclock.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.NotificationAndWidgetReceiver;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.activity.ShowClockActivity;

public class NotificationUtils {

	/**
	 * Read when building the notification's tap target; its value decides whether a tap opens the
	 * clock screen or the launcher activity.
	 */
	public static boolean isShowClockActive = false;

	/**
	 * A fixed id, so notify replaces and cancel removes the same notification.
	 */
	private static final int NOTIFICATION_ONGOING = -100;

	public static void refreshNotificationOngoing(Context context) {
		showNotificationOngoing(context, PrefsUtils.isMasterSwitchEnabled(context), true);
	}

	/**
	 * The database is queried only when show is true. With show true and no enabled periods, the
	 * ongoing notification is cancelled and the free-version notice is requested instead.
	 */
	public static void showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(Context context, boolean show) {
		final int activeItems;
		if (show) {
			DbHelper db = DbHelper.getDbHelper(context);
			activeItems = new TalkingPeriodDao().getEnabledTalkingPeriodsCount(db);
		} else {
			activeItems = 0;
		}
		if (show && activeItems <= 0) {
			// show notification to users of free version to buy full version.
			DemoVersionUtils.showFreeVersionNotification(context, false);
		}
		showNotificationOngoing(context, show && activeItems > 0, false);
	}

	private static void showNotificationOngoing(Context context, boolean show, boolean refresh) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int notificationPriority = PrefsUtils.getNotificationPriority(context);
		// The preference value itself is passed to setPriority; a negative value also picks the
		// low-priority icon background.
		if (show == true && notificationPriority > PrefsUtils.PREFERENCES_NOTIFICATION_PRIO_OFF) {
			if (refresh) {
				mNotificationManager.cancel(NOTIFICATION_ONGOING);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(context.getString(R.string.notification_ongoing_title))
					.setContentText(context.getString(R.string.notification_ongoing_text))
					.setTicker(context.getString(R.string.notification_ongoing_title))
					.setOngoing(true)
					.setAutoCancel(false)
					.setOnlyAlertOnce(true)
					.setPriority(notificationPriority);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// custom layout with a button that disables the master switch
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_ongoing);
				// A failure while setting the icon background is ignored, so the rest of the
				// custom layout still applies.
				try {
					remoteViews.setInt(R.id.iconView, "setBackgroundResource", (notificationPriority < 0 ? R.drawable.notification_template_icon_low_bg : R.drawable.notification_template_icon_bg));
				} catch (Exception e) {
				}
				remoteViews.setTextViewText(R.id.notificationTitle, context.getString(R.string.notification_ongoing_title));
				remoteViews.setTextViewText(R.id.notificationText, context.getString(R.string.notification_ongoing_text));
				// The switch button in the layout sends this disable action to
				// NotificationAndWidgetReceiver.
				Intent openIntent = new Intent("com.draririx.talkingclock.receiver.action.notification_disable", null, context, NotificationAndWidgetReceiver.class);
				PendingIntent disableMasterSwitchActionPI = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.switchView, disableMasterSwitchActionPI);
				mBuilder.setContent(remoteViews);
			}

			Intent resultIntent = new Intent(context, isShowClockActive ? ShowClockActivity.class : MyApplication.DOCOMO_LAUNCHER_ACTIVITY_CLASS);
			resultIntent.setAction(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// With request code 0 and no flags, an existing matching PendingIntent is reused
			// unchanged.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
			mBuilder.setContentIntent(resultPendingIntent);
			mNotificationManager.notify(NOTIFICATION_ONGOING, mBuilder.build());
			// The free-version notice is requested here as well as in the branch for no enabled
			// periods.
			DemoVersionUtils.showFreeVersionNotification(context, false);
		} else {
			mNotificationManager.cancel(NOTIFICATION_ONGOING);
		}
	}

}
