/*
 * Tracks whether the app as a whole is in front by counting started activities in static fields
 * that every helper instance shares. Each activity owns one helper and forwards its onStart,
 * onStop and onWindowFocusChanged calls to it. The move to foreground fires on the first onStart
 * after the background flag is set. The move to background fires on the onStop that brings the
 * count to zero while no window holds focus.
 */
package com.draririx.talkingclock.util;

import android.app.Activity;
import android.util.Log;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.ui.activity.MyApplication;

public class ActivityGoesForegroundHelper {

    private static final String TAG = "ActivityBackgroundForegroundHelper";

    private static int startedActivitiesCount;
    private static boolean isAppWentToBg;
    private static boolean cancelAddsIfFirstTime;

    private static boolean isWindowFocused;

    private Activity context;

    public ActivityGoesForegroundHelper(Activity context) {
        this.context = context;
    }

	/**
	 * Also raises the background flag, so the next onStart with no started activities is treated
	 * as a move to foreground.
	 */
	public static void setCancelAddsIfFirstTime() {
        cancelAddsIfFirstTime = true;
        isAppWentToBg = true;
    }

	public void onStart() {

		// Paired with the unregister in onStop, so each started activity holds exactly one
		// registration while it is started.
		AudioHelper.registerAudioHeadsetReceiver(context);

		if (isAppWentToBg) {
			isAppWentToBg = false;
			if (startedActivitiesCount == 0) { // the app resumes from BG
				appGoesForeground();
			}
		}
		startedActivitiesCount++;
	}

	public void onStop() {
		AudioHelper.unregisterAudioHeadsetReceiver(context);

		startedActivitiesCount--;
		if (!isWindowFocused) {
			isAppWentToBg = true;
			if (startedActivitiesCount == 0) {
				appGoesBackground();
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		isWindowFocused = hasFocus;
	}

    private void appGoesForeground() {
        UUIDHelper.markAsUsedIfNeeded(context, false);
		if (cancelAddsIfFirstTime) {
			cancelAddsIfFirstTime = false;
		}
		Log.e("ActivityGoesForeground", "appGoesForegroud");
        if (PrefsUtils.isMasterSwitchEnabled(context)) {
            DemoVersionUtils.updateSessionStartMillis();
        }
    }

    private void appGoesBackground() {
        Log.e("ActivityGoesForeground", "appGoesBackgroud");
		if (MyApplication.isFree(context)) {
            PrefsUtils.setIsFreeAppInBg(context, true);
		}
    }

}
