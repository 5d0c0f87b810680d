/*
 * Base for Robolectric tests of the app. Before each test it sets static fields of app classes
 * back to their starting values, because those fields keep their values from one test to the next
 * within a run. It also gives the tests two shared steps: draining the main looper, and clicking
 * the master switch on the main screen. Subclasses inherit the @Before method, so each test starts
 * with empty singleton instances and the foreground-tracking counters and flags at zero or false.
 */
package com.draririx.talkingclock;

import android.app.Activity;
import android.content.res.Resources;

import com.draririx.talkingclock.audio.AudioQueuePlayer;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.free.ui.activity.FreeMainActivity;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.AudioUtils;
import com.draririx.talkingclock.util.NotificationUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Clears the app's static state that Robolectric keeps between tests of one run; holds the steps the tests share. */
public abstract class TestSupport {

	@Before
	public void resetStatics() {
		// Fields are set by their names through reflection, so renaming one of them in the app
		// makes this step fail when the tests run, not when they compile.
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
		// The alerts database helper class is not imported here. It is loaded by name through the
		// test's own class loader, which is the one that loaded the app classes above.
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.draririx.libs.moboalerts.MoboAlertsDbHelper"), "instance", null);
		ReflectionHelpers.setStaticField(AudioQueuePlayer.class, "tts", null);
		ReflectionHelpers.setStaticField(AudioQueuePlayer.class, "ttsEngine", null);
		ReflectionHelpers.setStaticField(AudioQueuePlayer.class, "ttsDefaultLocale", null);
		ReflectionHelpers.setStaticField(AudioQueuePlayer.class, "wl", null);
		ReflectionHelpers.setStaticField(MyTalkingReceiver.class, "lastClockTalkMinutes", -1);
		ReflectionHelpers.setStaticField(AudioUtils.class, "mediaVolumeAlertDialogIsShowing", false);
		ReflectionHelpers.setStaticField(FreeMainActivity.class, "mService", null);
		ReflectionHelpers.setStaticField(ActivityGoesForegroundHelper.class, "startedActivitiesCount", 0);
		ReflectionHelpers.setStaticField(ActivityGoesForegroundHelper.class, "isAppWentToBg", false);
		ReflectionHelpers.setStaticField(ActivityGoesForegroundHelper.class, "isWindowFocused", false);
		NotificationUtils.isShowClockActive = false;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the master switch in the main screen's action bar. */
	static void clickMasterSwitch(Activity main) {
		// The action bar container is a platform view, so its id is looked up in the android
		// package when the test runs. The switch is then looked for only inside that container, so
		// a switchView placed elsewhere in the layout is never clicked.
		int actionBar = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		main.getWindow().getDecorView().findViewById(actionBar).findViewById(R.id.switchView).performClick();
		// Idles so that work posted by the click has run before the caller makes its checks.
		idle();
	}
}
