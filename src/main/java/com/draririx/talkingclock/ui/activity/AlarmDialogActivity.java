/*
 * Shows the alarm screen for one talking period, on top of the lock screen, with the screen turned
 * on and the talking item's label shown. The period is loaded by the id in the intent, and if it
 * is not found the activity finishes at once. On the glow pad, target 0 dismisses and any other
 * target snoozes; each sends its broadcast and finishes. A receiver also finishes the screen on
 * any of four actions, including the two it sends itself. The glow pad pings once a second while
 * the screen is started and the handle is not grabbed.
 */
package com.draririx.talkingclock.ui.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

import net.sebastianopoggi.ui.GlowPadBackport.GlowPadView;

public class AlarmDialogActivity extends SherlockActivity {

	private static final String TAG = "AlarmDialogActivity";

	private TextView textView;
	private GlowPadView glowPadView;

	private TalkingPeriod talkingPeriod;
	private String talkingItemLabel;

	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String talkingItemLabel = intent.getStringExtra("talking_item_label");
		// A missing id extra falls back to 0.
		TalkingPeriod talkingPeriod = new TalkingPeriodDao().getById(DbHelper.getDbHelper(this),
				intent.getLongExtra("talking_period_id", 0));

		if (talkingPeriod == null) {
			finish();
		} else {
			this.talkingItemLabel = talkingItemLabel;
			this.talkingPeriod = talkingPeriod;

			Window win = getWindow();
			// These flags let the screen show over the keyguard, wake the display and stay on.
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

			setVolumeControlStream(AudioHelper.STREAM_TYPE);

			updateLayout();

			// Any of these actions finishes the screen, whether it came from elsewhere or from
			// snooze() and dismiss() here.
			IntentFilter filter = new IntentFilter("alarm_killed");
			filter.addAction("com.draririx.talkingclock.alarm.ALARM_SNOOZE");
			filter.addAction("com.draririx.talkingclock.alarm.ALARM_DISMISS");
			filter.addAction("com.draririx.talkingclock.alarm.ALARM_DONE");
			registerReceiver(mReceiver, filter);

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String talkingItemLabel = intent.getStringExtra("talking_item_label");
		// A new alarm intent replaces the label only if its period is found; otherwise the current
		// one stays.
		TalkingPeriod talkingPeriod = new TalkingPeriodDao().getById(DbHelper.getDbHelper(this),
				intent.getLongExtra("talking_period_id", 0));
		if (talkingPeriod != null) {
			this.talkingItemLabel = talkingItemLabel;
			this.talkingPeriod = talkingPeriod;
			refreshTitle();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityGoesForegroundHelper.onStart();
		// Restarts the ping that onStop removed.
		triggerPing();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityGoesForegroundHelper.onStop();
		// Stops the one-second ping chain while the screen is not visible.
		glowPadView.removeCallbacks(pingingRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The receiver is registered only when the period was found, so after an early finish
			// unregistering throws and is swallowed here.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// ignore
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View content = inflater.inflate(R.layout.alarm_dialog, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		setContentView(content);

		textView = (TextView) findViewById(R.id.textView);
		glowPadView = (GlowPadView) findViewById(R.id.glowPadView);

		glowPadView.setShowTargetsOnIdle(true);
		glowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
			@Override
			public void onTrigger(View v, int target) {

				Map<String, String> params = new HashMap<String, String>();
				// True for every target except 0, matching the snooze branch below.
				params.put("ALARM_SNOOZE", String.valueOf(target != 0));
				GoogleAnalyticsUtils.logEvent(AlarmDialogActivity.this, "TALKING_ITEM_ALARM_DISMISSED", params);

				if (target == 0) {
					dismiss(false, false);
				} else {
					snooze();
				}

			}

			@Override
			public void onReleased(View v, int handle) {
				// Releasing the handle turns pings back on and restarts the chain.
				mPingEnabled = true;
				triggerPing();
			}

			@Override
			public void onGrabbedStateChange(View v, int handle) {
			}

			@Override
			public void onGrabbed(View v, int handle) {
				// While the handle is held, the next tick finds pings off and the chain stops.
				mPingEnabled = false;
			}

			@Override
			public void onFinishFinalAnimation() {
			}
		});

		refreshTitle();
		triggerPing();
	}

	private void refreshTitle() {
		textView.setText(talkingItemLabel);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		updateLayout();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * False only between a grab and its release.
	 */
	private boolean mPingEnabled = true;

	/**
	 * Each call pings and schedules pingingRunnable 1000 ms later, which calls back here. That
	 * keeps one ping per second until pings are turned off or the callback is removed.
	 */
	private void triggerPing() {
		if (mPingEnabled) {
			// A pending tick is dropped first, so only one chain runs.
			glowPadView.removeCallbacks(pingingRunnable);
			glowPadView.ping();
			glowPadView.postDelayed(pingingRunnable, 1000);
		}
	}

	private Runnable pingingRunnable = new Runnable() {

		@Override
		public void run() {
			triggerPing();
		}
	};

	@Override
	public void onBackPressed() {
		// back is ignored while the alarm is shown
	}

	private void snooze() {
		sendBroadcast(new Intent("com.draririx.talkingclock.alarm.ALARM_SNOOZE"));
		finish();
	}

	/**
	 * Both parameters are ignored; every call sends the dismiss broadcast and finishes.
	 */
	private void dismiss(boolean killed, boolean replaced) {
		sendBroadcast(new Intent("com.draririx.talkingclock.alarm.ALARM_DISMISS"));
		finish();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false; // hardware keys snooze the alarm
		// The listed keys are consumed on both down and up, but only the up event snoozes, so one
		// press snoozes once. Other keys go to the default handling.
		boolean up = (event.getAction() == KeyEvent.ACTION_UP);
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				if (up)
					snooze();
				consumed = true;
				break;
		}

		return consumed ? true : super.dispatchKeyEvent(event);

	}

}
