/*
 * Sliding-menu counterpart of the generic foreground activity. It initializes analytics in
 * onCreate and forwards onStart, onStop and window-focus changes to its own
 * ActivityGoesForegroundHelper, calling super first each time.
 */
package com.draririx.talkingclock.ui.activity.generic;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.slidingmenu.lib.app.SlidingSherlockFragmentActivity;

public class SlidingActivityGoesForegroundActivity extends
		SlidingSherlockFragmentActivity {

	/**
	 * One helper per activity instance, created with the activity and fed only by the three
	 * overrides below.
	 */
	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.initGoogleAnalytics(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		activityGoesForegroundHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityGoesForegroundHelper.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
	}
}
