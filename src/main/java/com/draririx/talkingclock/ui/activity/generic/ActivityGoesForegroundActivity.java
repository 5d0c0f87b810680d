/*
 * Base activity that initializes analytics in onCreate and forwards lifecycle and focus changes to
 * an ActivityGoesForegroundHelper. It routes fragment tags to the support fragment manager and can
 * check for the microphone permission or request it.
 */
package com.draririx.talkingclock.ui.activity.generic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;

/**
 * Passes start, stop and window focus changes of this activity to an
 * ActivityGoesForegroundHelper.
 */
public class ActivityGoesForegroundActivity extends SherlockFragmentActivity {

	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, once the activity is set up.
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

	/**
	 * Sends a fragment tag to the support fragment manager.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name))
			return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}

	public boolean isMicrophonePermissionAvailable() {
		// Activity.checkSelfPermission and requestPermissions are platform methods available from
		// API level 23.
		return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the microphone permission unless it is granted.
	 */
	public void checkMicrophonePermissions() {
		// Request code 0 identifies this request in the permission-result callback.
		if (!isMicrophonePermissionAvailable())
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
	}

}
