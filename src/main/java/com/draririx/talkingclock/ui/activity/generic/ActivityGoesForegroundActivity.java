package com.draririx.talkingclock.ui.activity.generic;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;

/**
 * Passes start, stop and window focus changes of this activity to an
 * ActivityGoesForegroundHelper.
 */
public class ActivityGoesForegroundActivity extends SherlockFragmentActivity {

	/**
	 * The helper is created at field init with this activity. It must receive start, stop and
	 * focus events in the order below, each after the matching super call.
	 */
	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics is set up in onCreate, before any lifecycle event reaches the helper.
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
