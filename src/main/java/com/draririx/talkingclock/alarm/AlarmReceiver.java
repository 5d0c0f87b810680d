/*
 * Starts an alarm and manages its notification. For ALARM_ALERT it checks the extras, takes the
 * CPU wake lock, closes system dialogs and starts AlarmKlaxon with the period id. It then posts an
 * ongoing, maximum-priority notification with snooze and dismiss actions that broadcast to
 * AlarmKlaxon and an intent that opens AlarmDialogActivity. Snooze, dismiss, done and
 * replaced-kill broadcasts cancel that notification.
 */
package com.draririx.talkingclock.alarm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.AlarmDialogActivity;
import com.draririx.talkingclock.util.ClockUtils;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Must match AlarmKlaxon's id, since both post or cancel the same notification.
	 */
	private static final int ALARM_NOTIFICATION = 876;

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The partial wake lock spans only handleIntent, keeping the CPU awake while the alert is
		// set up.
		PowerManager.WakeLock wl = AlarmAlertWakeLock.createPartialWakeLock(context);
		wl.acquire();
		
		handleIntent(context, intent);
		
		wl.release();
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void handleIntent(Context context, Intent intent) {
		if ("com.draririx.talkingclock.alarm.ALARM_SNOOZE".equals(intent.getAction()) ||
				"com.draririx.talkingclock.alarm.ALARM_DISMISS".equals(intent.getAction()) ||
				"com.draririx.talkingclock.alarm.ALARM_DONE".equals(intent.getAction())) {
			cancelAlarmNotification(context);
		} else if ("alarm_killed".equals(intent.getAction())) {
			// Only a replaced kill cancels here; a plain kill is left alone, and AlarmKlaxon
			// already cancels the notification when it sends one.
			if (intent.getBooleanExtra("alarm_replaced", false)) {
				cancelAlarmNotification(context);
			}
			
		} else if ("com.draririx.talkingclock.alarm.ALARM_ALERT".equals(intent.getAction())) {
			
			TalkingPeriod _talking = (TalkingPeriod)intent.getSerializableExtra("talking_period");
			long _lTalkingPeriodId = intent.getLongExtra("talking_period_id", -1L);
			boolean _shouldBeDisabledAfterWorkIsFinished = intent.getBooleanExtra("should_be_disabled_after_work_is_finished", false);
			String _strLabel = intent.getStringExtra("talking_item_label");
			
			// Both the serialized period and a non-negative id are needed; otherwise the broadcast
			// has no effect.
			if ((_talking == null) || (_lTalkingPeriodId < 0L)) {
				return;
			}

            AlarmAlertWakeLock.acquireCpuWakeLock(context);

            // Closing system dialogs, such as an open notification shade, keeps the alarm screen
            // from being covered.
            Intent _closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(_closeDialogs);

            Intent _startPlayIntent = new Intent("com.draririx.talkingclock.alarm.ALARM_ALERT", null, context, AlarmKlaxon.class);
            // Only the id is passed; AlarmKlaxon reloads the period from the database.
            _startPlayIntent.putExtra("talking_period_id", _lTalkingPeriodId);
            _startPlayIntent.putExtra("should_be_disabled_after_work_is_finished", _shouldBeDisabledAfterWorkIsFinished);
            context.startService(_startPlayIntent);
            
            Intent _initiatePeriodIntent = new Intent(context, AlarmDialogActivity.class);
            _initiatePeriodIntent.putExtra("talking_period_id", _lTalkingPeriodId);
            _initiatePeriodIntent.putExtra("talking_item_label", _strLabel);
            // The request code is the id cast to int, so different periods get separate
            // PendingIntents; with flags 0, an existing match keeps its earlier extras.
            PendingIntent pendingInterIntent = PendingIntent.getActivity(context, (int)_lTalkingPeriodId, _initiatePeriodIntent, 0);
            
	        Intent _snoozeIntent = new Intent("com.draririx.talkingclock.alarm.ALARM_SNOOZE");
	        // The snooze and dismiss intents carry no period id; AlarmKlaxon applies them to the
	        // period it is sounding.
	        PendingIntent pendingSnoozeIntent = PendingIntent.getBroadcast(context, (int)_lTalkingPeriodId, _snoozeIntent, 0);
	        
	        Intent _dismissIntent = new Intent("com.draririx.talkingclock.alarm.ALARM_DISMISS");
            PendingIntent pendingDismissIntent = PendingIntent.getBroadcast(context, (int)_lTalkingPeriodId, _dismissIntent, 0);
            
        	NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
	        	.setContentTitle(_strLabel)
	        	.setContentText((ClockUtils.formatTimeFromSeconds(context, _talking.getStartSeconds()) + " - " 
	        			+ ClockUtils.formatTimeFromSeconds(context, _talking.getEndSeconds())))
	        	.setSmallIcon(R.drawable.ic_notification_small)
	        	.setOngoing(true)
	            .setAutoCancel(false)
	            .setPriority(Notification.PRIORITY_MAX)
	            .setDefaults(Notification.DEFAULT_LIGHTS)
	            .setWhen(System.currentTimeMillis())
	        	.addAction(R.drawable.ic_notification_small_snooze, context.getString(R.string.alarm_dialog_desc_left), pendingSnoozeIntent)
				.addAction(R.drawable.ic_notification_small_close, context.getResources().getString(R.string.alarm_dialog_desc_right), pendingDismissIntent)
	        	.setContentIntent(pendingInterIntent);
			
	        Notification n = nb.build();
	         
	        Intent _alarmIntent = new Intent(context,
					AlarmDialogActivity.class);
			_alarmIntent.putExtra("talking_period_id", _lTalkingPeriodId);
			_alarmIntent.putExtra("talking_item_label", _strLabel);
			_alarmIntent.putExtra("should_be_disabled_after_work_is_finished", _shouldBeDisabledAfterWorkIsFinished);
			// NO_USER_ACTION marks the launch as not started by the user, and NEW_TASK is needed
			// to start an activity from a receiver.
			_alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        
			// Full-screen intents exist from API 9; older platforms open the alarm screen
			// directly. FLAG_UPDATE_CURRENT refreshes the extras on a matching PendingIntent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				n.fullScreenIntent = PendingIntent.getActivity(context, (int) _lTalkingPeriodId, _alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				context.startActivity(_alarmIntent);
			}
			
            NotificationManager nm = getNotificationManager(context);
            // A fixed id means a later alert replaces the earlier notification instead of adding
            // another.
            nm.notify(ALARM_NOTIFICATION, n);
		}
	}

		

	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void cancelAlarmNotification(Context context) {
		getNotificationManager(context).cancel(ALARM_NOTIFICATION);	
	}

}
