/*
 * Background service that sounds the alarm for one TalkingPeriod. onStartCommand loads the period
 * by id from the database, and play loops a ringtone on the alarm stream, starts vibration and
 * schedules a KILLER message ten minutes later. The alarm ends through a snooze, dismiss or
 * alarm_killed broadcast, through the call state becoming non-idle and different from its value at
 * start, or through the timeout. Each of these writes the period's snooze state, reschedules it
 * through MyAlarmManager and stops the service. onDestroy then stops playback, broadcasts
 * ALARM_DONE and releases the CPU wake lock taken in onCreate.
 */
package com.draririx.talkingclock.alarm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.draririx.libs.util.ClockUtils;
import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class AlarmKlaxon extends Service {

	private static final boolean loggingOn = false;
	private static final String TAG = "AlarmKlaxon";
	
	/**
	 * With repeat index 0, the vibrator waits 500 ms, vibrates 500 ms and repeats until cancelled.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };

	/**
	 * Set by play and cleared by stop; stop releases the player and vibrator only while it is
	 * true.
	 */
	private boolean mPlaying = false;
	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;
	/**
	 * Period currently sounding; it is still null before the first start.
	 */
	private TalkingPeriod talkingPeriod;
	/**
	 * Call state read just after play; the listener ignores changes that return to it.
	 */
	private int mInitialCallState;
	/**
	 * Wall-clock start of playback, used to report how many minutes the alarm sounded.
	 */
	private long mStartTime;
	private TelephonyManager mTelephonyManager;
	
	private boolean shouldBeDisabledAfterWorkIsFinished;

	/**
	 * Same id that AlarmReceiver posts the alarm notification under, so cancelling it here removes
	 * that notification.
	 */
	private static final int ALARM_NOTIFICATION = 876;
	
	private static final int DEFAULT_ALARM_TIMEOUT_MINUTES = 10;
	private static final int KILLER = 1000;

	private static final float IN_CALL_VOLUME = 0.125f;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case KILLER:
					sendKillBroadcast((TalkingPeriod) msg.obj, false);
					stopSelf();
					break;
			}
		}
	};

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String ignored) {
			// Example: idle at start, then an incoming ring ends the alarm; if a call was already
			// off-hook at start, staying off-hook does not.
			if (state != TelephonyManager.CALL_STATE_IDLE
					&& state != mInitialCallState) {
				sendKillBroadcast(talkingPeriod, false);
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// The receiver also gets this service's own alarm_killed broadcasts.
		IntentFilter filter = new IntentFilter("alarm_killed");
		filter.addAction("com.draririx.talkingclock.alarm.ALARM_SNOOZE");
		filter.addAction("com.draririx.talkingclock.alarm.ALARM_DISMISS");
		registerReceiver(mReceiver, filter);


		AlarmAlertWakeLock.acquireCpuWakeLock(this);
	}

	@Override
	public void onDestroy() {
		stop();
		
		// AlarmReceiver cancels the alarm notification when it receives ALARM_DONE.
		sendBroadcast(new Intent("com.draririx.talkingclock.alarm.ALARM_DONE"));

		// Listening with no events stops call-state callbacks.
		mTelephonyManager.listen(mPhoneStateListener, 0);



		try {
			// Failures while unregistering are ignored, so the wake lock below is still released.
			unregisterReceiver(mReceiver);
			
			
		} catch (Exception e) {
		}

		AlarmAlertWakeLock.releaseCpuLock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent; the service then stops instead of sounding.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		TalkingPeriodDao _talkingPeriodDao = new TalkingPeriodDao();
		DbHelper _dbHelper = DbHelper.getDbHelper(AlarmKlaxon.this);
		// A missing id extra becomes 0; when no period is found the service stops.
		TalkingPeriod _talking = _talkingPeriodDao.getById(_dbHelper, intent.getLongExtra("talking_period_id", 0));

		if (_talking == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		// A period that is still sounding is reported as replaced and dismissed before the new one
		// starts, while the fields still hold it; the receiver skips that kill when it arrives later.
		if (this.talkingPeriod != null) {
			sendKillBroadcast(this.talkingPeriod, true);
			dismiss(true);
		}

		// play calls stop first, releasing the previous player and removing its pending KILLER
		// message.
		play(_talking);
		this.talkingPeriod = _talking;
		shouldBeDisabledAfterWorkIsFinished = intent.getBooleanExtra("should_be_disabled_after_work_is_finished", false);

		// Read after play, so a call already in progress does not end the alarm.
		mInitialCallState = mTelephonyManager.getCallState();

		return START_STICKY;
	}

	private void snooze() {
		if (talkingPeriod != null) {
			
			// Snooze end is on the elapsedRealtime clock: 10 × MILLIS_IN_MINUTE = 600000 ms, or 10
			// minutes.
			final long snoozeTime = SystemClock.elapsedRealtime()
					+ (10 * ClockUtils.MILLIS_IN_MINUTE);
			
			// The period keeps the snooze end and is saved, then MyAlarmManager schedules the
			// snooze-end event.
			talkingPeriod.setElapsedSnoozedMillis(snoozeTime);
			
			talkingPeriod.update(this);
			MyAlarmManager.resetAlarmManagerForPeriodSnoozedEndEvent(this, talkingPeriod);
			
			TalkingItemsListFragment.sendBroadcastForRefresh(AlarmKlaxon.this);
			NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(AlarmKlaxon.this, PrefsUtils.isMasterSwitchEnabled(AlarmKlaxon.this));
			Utils.showToast(this, R.string.alarm_dialog_snoozed_for);
			cancelAlarmNotification(getApplicationContext());
			// stopSelf leads to onDestroy, which stops the sound.
			stopSelf();
		}
	}

	/**
	 * killed is true only for the replacement in onStartCommand, where the service must keep
	 * running.
	 */
	private void dismiss(boolean killed) {
		if (talkingPeriod != null) {
			// ALARM_STATE_DISABLED clears any pending snooze end.
			talkingPeriod.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_DISABLED);
			if (shouldBeDisabledAfterWorkIsFinished) {
				// The enabled flag changes only in this branch, so only it notifies BackupManager.
				talkingPeriod.setEnabledInBackground(false);
				talkingPeriod.update(this);
				new BackupManager(this).dataChanged();
			} else {
				talkingPeriod.update(this);
			}
			
			MyAlarmManager.resetAlarmManagerForPeriodSnoozedEndEvent(this, talkingPeriod);
			NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this, PrefsUtils.isMasterSwitchEnabled(this));
			TalkingItemsListFragment.sendBroadcastForRefresh(AlarmKlaxon.this);

			if (!killed) {
				stopSelf();
			}
			cancelAlarmNotification(getApplicationContext());
		}
	}

	private void sendKillBroadcast(TalkingPeriod period, boolean replaced) {
		period.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_DISABLED);
		period.update(this);
		
		MyAlarmManager.resetAlarmManagerForPeriodSnoozedEndEvent(this, period);
	
		// Minutes are rounded: 600000 ms gives 10, and 90000 ms gives 1.5, rounded to 2.
		long millis = System.currentTimeMillis() - mStartTime;
		int minutes = (int) Math.round(millis / 60000.0);
		Intent _killAlarm = new Intent("alarm_killed");
		_killAlarm.putExtra("talking_period_id", period.getId());
		_killAlarm.putExtra("alarm_killed_timeout", minutes);
		_killAlarm.putExtra("alarm_replaced", replaced);
		sendBroadcast(_killAlarm);
		
		cancelAlarmNotification(getApplicationContext());
	}

	private void play(TalkingPeriod period) {
		stop();

		// If the stored URI fails to parse, the default alarm ringtone is used.
		Uri _uriAlarmRingtone = null;
		try {
			_uriAlarmRingtone = Uri.parse(period.getAlarmUri());
		} catch (Exception e) {
		}

		if (_uriAlarmRingtone == null) {
			_uriAlarmRingtone = RingtoneManager.getDefaultUri(
					RingtoneManager.TYPE_ALARM);
		}
 
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(
			new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.stop();
					mp.release();
					mMediaPlayer = null;
					return true;
				}
			}
		);

		try {
			// during a call only a quiet built-in tone is played
			if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
				setDataSourceFromResource(getResources(), mMediaPlayer,
						R.raw.in_call_alarm);
			} else {
                mMediaPlayer.setDataSource(this, _uriAlarmRingtone);
			}
			startAlarm(mMediaPlayer);
		} catch (Exception ex) {
			// Any failure to set up or start the chosen sound resets the player and tries the
			// bundled fallback ring; if that also fails the alarm is silent but still vibrates.
			try {
				mMediaPlayer.reset();
				setDataSourceFromResource(getResources(), mMediaPlayer,
						R.raw.fallbackring);
				startAlarm(mMediaPlayer);
			} catch (Exception ex2) {
			}
		}

   		// Vibration starts whatever happened to the sound.
   		mVibrator.vibrate(sVibratePattern, 0);

		enableKiller(period);
		mPlaying = true;
		mStartTime = System.currentTimeMillis();
	}

	private void startAlarm(MediaPlayer player)
			throws java.io.IOException, IllegalArgumentException, IllegalStateException {
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// With the alarm stream at volume 0 the player is never prepared or started, so only
		// vibration runs.
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setLooping(true);
			player.prepare();
			player.start();
		}

	}

	private void setDataSourceFromResource(Resources resources,
			MediaPlayer player, int res) throws java.io.IOException {
		// A raw resource is read by file descriptor with its offset and length; the descriptor is
		// closed once the data source is set.
		AssetFileDescriptor afd = resources.openRawResourceFd(res);
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
		}
	}

	public void stop() {
		// Safe to call when nothing plays; the pending timeout is removed in either case.
		if (mPlaying) {
			mPlaying = false;

			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			mVibrator.cancel();
		}
		disableKiller();
	}

	private void enableKiller(TalkingPeriod period) {
		// With the 10-minute default the KILLER message, carrying the period, arrives 10 ×
		// MILLIS_IN_MINUTE ms after play unless disableKiller removes it first.
		int _timeoutMinutes = DEFAULT_ALARM_TIMEOUT_MINUTES;
			
		if (_timeoutMinutes != -1) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER, period),
					_timeoutMinutes * ClockUtils.MILLIS_IN_MINUTE);
		}
	}

	private void disableKiller() {
		mHandler.removeMessages(KILLER);
	}

	public static void stopAlarmService(Context context) {
		// The intent names this class explicitly, so it stops this service whatever the action.
		context.stopService(new Intent("com.draririx.talkingclock.alarm.ALARM_ALERT", null,
				context, AlarmKlaxon.class));
	}

	private static void cancelAlarmNotification(Context context) {
		getNotificationManager(context).cancel(ALARM_NOTIFICATION);
	}

	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String _strAction = intent.getAction();
			// Snooze and dismiss act on whichever period is sounding; the broadcasts carry no id.
			if (_strAction.equals("com.draririx.talkingclock.alarm.ALARM_SNOOZE")) {
				snooze();
			} else if (_strAction.equals("com.draririx.talkingclock.alarm.ALARM_DISMISS")) {
				dismiss(false);
			} else if (!intent.getBooleanExtra("alarm_replaced", false)) {
				// This is the alarm_killed action for the period still sounding, so the service
				// stops; a replaced period was already dismissed in onStartCommand.
				dismiss(false);
			}
		}
	};
	

}
