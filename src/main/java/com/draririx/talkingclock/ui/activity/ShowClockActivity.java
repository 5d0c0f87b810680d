/*
 * Shows a landscape clock screen for one talking item: either a stored item whose id comes in the
 * intent, or a quick-clock item loaded or created on the fly when no id is given. For a quick
 * clock, onCreate saves the item, schedules its alarms and hands it straight to the period bar;
 * onDestroy resets its periods, disables it, saves it again and cancels its alarms. For a stored
 * item, the bar reloads it by id in onStart and on app or time-change broadcasts while the
 * activity is started. Touches go to the clock fragment and to a gesture detector whose vertical
 * scrolls change window brightness. The clock view reads the displayed time and flip direction
 * back through the data-provider methods.
 */
package com.draririx.talkingclock.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.DoNotShowAgaimDialogHelper;
import com.draririx.libs.util.Utils;
import com.draririx.modernflipclock.base.fragment.GenericClockBaseFragment;
import com.draririx.modernflipclock.base.view.GenericClockBaseView;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.tutorial.ShowClockActivityTutorialHelper;
import com.draririx.talkingclock.ui.view.ShowClockTalkingPeriodBar;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class ShowClockActivity extends SherlockFragmentActivity
		implements GenericClockBaseView.GenericClockCustomDataProvider {

	public static final String INTENT_ACTION_REFRESH_TALKNG_ITEM_ID_ = "com.draririx.talkingclock.ui.activity.ShowClockActivity.refresh_talking_item_id_";

	/**
	 * Intent extra key for the quick-clock frequency; when it is absent, onCreate uses the
	 * frequency stored in preferences.
	 */
	public static final String QUICK_CLOCK_FREQUENCY = "quick_clock_frequency";

	private TalkingItemDao talkingItemDao;
	private ShowClockTalkingPeriodBar showClockTalkingPeriodBar;

	/**
	 * Receives this activity's start, stop and window-focus changes from the matching lifecycle
	 * methods below.
	 */
	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);

	protected GenericClockBaseFragment genericClockFragment;
	
	private GestureDetector gestureDetector;
	

	/**
	 * Built in onCreate; registered in onStart and unregistered in onStop, only when no
	 * quick-clock item is in use.
	 */
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private ShowClockActivityTutorialHelper showClockActivityTutorialHelper;
	
	
	/**
	 * Not null if this activity is for a quick clock
	 */
	private TalkingItem quickClockTalkingItem = null;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is set before super.onCreate so the activity starts in landscape. GINGERBREAD
		// and up allow either landscape side through the sensor.
		setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		super.onCreate(savedInstanceState);

		GoogleAnalyticsUtils.initGoogleAnalytics(this);

		setContentView(R.layout.show_clock_activity);

		genericClockFragment = (GenericClockBaseFragment) getSupportFragmentManager().findFragmentById(R.id.genericClockFragment);
		
		// Static flag raised for the lifetime of this screen; onDestroy lowers it again.
		NotificationUtils.isShowClockActive = true;

		showClockActivityTutorialHelper = new ShowClockActivityTutorialHelper(this);

		setVolumeControlStream(AudioHelper.STREAM_TYPE);

		// Defaults to -1 when the extra is missing, which selects the quick-clock branch below.
		long talkingItemId = getIntent().getLongExtra("talking_item_id", -1);

		showClockTalkingPeriodBar = (ShowClockTalkingPeriodBar) findViewById(R.id.showClockTalkingPeriodBar);
		talkingItemDao = new TalkingItemDao();

		showClockTalkingPeriodBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		final boolean isMasterSwitchEnabled = PrefsUtils
				.isMasterSwitchEnabled(this);

		if (talkingItemId < 0) {
			MyTalkingReceiver.clearLastClockTalkMinutes();

			// create an item on fly
			quickClockTalkingItem = talkingItemDao
					.getQuickClockItemOrCreateNew(
							DbHelper.getDbHelper(this), this);
			
			// Only the first period is configured, so the quick-clock item must have at least one
			// period or get(0) throws.
			TalkingPeriod talkingPeriod = quickClockTalkingItem.getTalkingPeriods().get(0);
			if (! quickClockTalkingItem.isEnabledInBackground()) {
				// only if it is not enabled in background it could be the case that the start needs to be populated
				talkingPeriod.setStartSeconds(ClockUtils.getRawSecondsFromDayStart(false).getTotalSeconds());
			}

			int frequency = getIntent().getIntExtra(QUICK_CLOCK_FREQUENCY,
					PrefsUtils.getQuickClockFrequency(this));
			talkingPeriod.setFrequency(frequency);
			// A positive frequency turns background talking on, for example 15 enables it while 0
			// or any negative value leaves it disabled.
			talkingPeriod.setEnabledInBackground(frequency > 0);

			if (isMasterSwitchEnabled) {
				MyTalkingReceiver.clearLastClockTalkMinutes();
			}

			// Persists the configured item and tells the backup service that app data changed,
			// then reschedules the item's alarms.
			talkingItemDao.insertOrUpdateById(
					DbHelper.getDbHelper(this), quickClockTalkingItem);
			new BackupManager(this).dataChanged();
			MyAlarmManager.resetAlarmManagerForItem(this, quickClockTalkingItem,
					true);
			// The bar gets the in-memory object rather than an id, so later refreshes, which
			// reload by id, are skipped for quick clocks.
			showClockTalkingPeriodBar.setTalkingItem(quickClockTalkingItem);
		} else {
			// A stored item is loaded by id now and reloaded again in onStart.
			showClockTalkingPeriodBar.setTalkingItemId(talkingItemId);
			showClockTalkingPeriodBar.refreshTalkingItem();
		}
		
		NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this, isMasterSwitchEnabled);
		
		showClockTalkingPeriodBar.setVisibility(View.VISIBLE);

		// Logged only on a fresh start, not when the activity is recreated from saved state.
		if (savedInstanceState == null) {
			GoogleAnalyticsUtils.logEvent(this, "ENTER_CLOCK");
		}
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.draririx.talkingclock.refresh_all");
		intentFilter.addAction("com.draririx.talkingclock.refresh_manual");
		intentFilter.addAction("com.draririx.talkingclock.refresh_auto");
		// Refreshes only stored items; a quick-clock item lives in memory and is not reloaded.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (quickClockTalkingItem == null) {
					showClockTalkingPeriodBar.refreshTalkingItem();
				}
			}
		};
		
		// Scroll steps whose vertical distance per event reaches this threshold are ignored for
		// brightness, so only gradual drags adjust it.
		final float scrollTreshold = Utils.getPixelsF(this, 50);
		final int screenHeight;
		// Display.getSize exists from HONEYCOMB_MR2; older versions fall back to the deprecated
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			screenHeight = size.y;
		} else {
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		}
		
		gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				if (Math.abs(distanceY) < scrollTreshold) {
					// vertical scroll changes the screen brightness
					float value = distanceY / screenHeight;
					WindowManager.LayoutParams layout = getWindow().getAttributes();
					// Clamping keeps brightness between 0.1 and 0.9, so the screen never goes
					// fully dark.
					layout.screenBrightness = Math.min(Math.max(layout.screenBrightness + value, 0.1f), 0.9f);
					getWindow().setAttributes(layout);
				}
				
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onRawNewIntent(intent);
	}

	/**
	 * Called from onNewIntent
	 */
	private void onRawNewIntent(Intent intent) {
		DemoVersionUtils.handleIntent(this, intent, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityGoesForegroundHelper.onStart();
		// Stored items are refreshed on every return to the foreground. App refresh actions arrive
		// through the local broadcast manager, while ACTION_TIME_CHANGED needs a regular system
		// registration; the same receiver serves both.
		if (quickClockTalkingItem == null) {
			showClockTalkingPeriodBar.refreshTalkingItem();
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
		}
		
		// The tutorial's start/end view is shown only for a quick clock while the master switch is
		// on.
		if (quickClockTalkingItem != null
				&& PrefsUtils.isMasterSwitchEnabled(this)) {
			showClockActivityTutorialHelper.showStartEndView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityGoesForegroundHelper.onStop();
		if (quickClockTalkingItem == null) {
			// Any Throwable from either unregistration is ignored.
			try {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
				unregisterReceiver(receiver);
			} catch (Throwable t) {
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		NotificationUtils.isShowClockActive = false;
		// Quick-clock teardown: each period's talking start is reset to -1, background talking is
		// turned off, and the item is saved and backed up. Its alarm is then cancelled and the
		// ongoing notification re-evaluated so it reflects the disabled item.
		if (quickClockTalkingItem != null) {
			for (TalkingPeriod tp: quickClockTalkingItem.getTalkingPeriods()) {
				tp.setTalkingStartMillis(-1l);
			}
			quickClockTalkingItem.setEnabledInBackground(false);
			talkingItemDao.updateById(DbHelper.getDbHelper(this), quickClockTalkingItem);
			new BackupManager(this).dataChanged();
			MyAlarmManager.cancelAlarmManagerForItem(this, quickClockTalkingItem);
			NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this, PrefsUtils.isMasterSwitchEnabled(this));
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// The tutorial helper handles back first; when it returns true the press is consumed here.
		if (! showClockActivityTutorialHelper.onBackPressed()) {
			// A confirmation is asked only for a quick clock with the master switch on and the
			// leave alert still enabled in preferences. The dialog has only a positive button, so
			// dismissing it keeps the activity open.
			if (quickClockTalkingItem != null
					&& PrefsUtils.isMasterSwitchEnabled(this)
					&& PrefsUtils.getQuickClockLeaveAlert(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.main_menu_quick_clock);
				builder.setMessage(R.string.show_clock_quick_clock_leave_warning);
	
				AlertDialog alertDialog = builder.create();
	
				final CheckBox dontShowAgainCheckBox = DoNotShowAgaimDialogHelper.addToAlertDialog(alertDialog);
	
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.generic_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dontShowAgainCheckBox.isChecked()) {
									PrefsUtils.setQuickClockLeaveAlert(
											ShowClockActivity.this, false);
								}
	
								// Calls the superclass directly so this override, and its dialog,
								// is not entered again.
								ShowClockActivity.super.onBackPressed();
							}
						});
				alertDialog.show();
	
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to both the fragment and the gesture detector; the superclass result is
		// returned either way.
		genericClockFragment.handleOnTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public HoursMinutes getNewTimeState() {
		// Clock-view callback: the time to display comes from the period bar, according to its
		// talking type.
		return showClockTalkingPeriodBar.getDisplayedTimeAccordingToPeriodTalkingType();
	}

	/**
	 * Sends a fragment tag to the support fragment manager.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name))
			return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public boolean reverseFlipAnimIfNeeded(boolean reverse) {
		return showClockTalkingPeriodBar.reverseFlipAnimForTalkingType(reverse);
	}
	
}
