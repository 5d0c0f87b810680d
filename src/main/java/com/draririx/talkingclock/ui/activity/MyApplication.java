/*
 * Application subclass that holds build-variant switches and shared singletons, and exposes static
 * proxies so that any Context can reach the per-process instance. onCreate fills the variant
 * statics and creates the shared audio player before the base class runs. Each static proxy
 * resolves its Context to a MyApplication, either directly or through getApplicationContext, and
 * then delegates to an overridable instance hook. In the base class these hooks report neither
 * demo nor free and do nothing for upgrade or approval. The analytics Tracker is built lazily,
 * chosen by VARIANT and the free flag, and then cached.
 */
package com.draririx.talkingclock.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.draririx.libs.StaticContextApplication;
import com.draririx.talkingclock.audio.AudioQueuePlayer;
import com.draririx.talkingclock.lib.R;

public class MyApplication extends StaticContextApplication {

public final static boolean MOBO_DEBUG = false;

/**
 * Request code that SettingsActivity.onActivityResult matches to recognise a purchase result; it
 * is not final, so it can be reassigned.
 */
public static int BUY_ADD_FREE_REQUEST_CODE = 1001;

protected static final int VARIANT_GOOGLE = 0;
protected static final int VARIANT_AMAZON = 1;
protected static final int VARIANT_SAMSUNG = 2;
protected static final int VARIANT_OPERA = 3;
public static final int VARIANT_DOCOMO = 4;
public static final int VARIANT_CHOU_HODAI = 5;

/**
 * Compile-time choice among the VARIANT_ constants; it drives initVariantVariables and the tracker
 * switch in getTracker.
 */
public final static int VARIANT = VARIANT_AMAZON;

private Tracker tracker;

public static String MOBO_ALERTS_STORE;

public static AudioQueuePlayer AUDIO_QUEUE_PLAYER;

public static String APP_FULL_VERSION_URL;
public static String APP_FULL_VERSION_URL_GOOGLE_WEB = "";

public static boolean USE_GOOGLE_ANALYTICS;
public static boolean USE_GOOGLE_ANALYTICS_EXCEPTIONS = true;
public static boolean USE_GOOGLE_ANALYTICS_EVENTS;

/**
 * Fills the store-related statics for the selected variant; onCreate calls it first.
 */
private void initVariantVariables()
{
	MOBO_ALERTS_STORE = "Amazon";
	USE_GOOGLE_ANALYTICS = true;
	// Event logging follows the analytics switch, so both are on together.
	USE_GOOGLE_ANALYTICS_EVENTS = USE_GOOGLE_ANALYTICS;
	APP_FULL_VERSION_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.draririx.talkingclock";
}

/** Override this to be able to redefine activities for special purpose activities*/
public static Class<? extends AddTalkingItemActivity> ADD_TALKING_ITEM_ACTIVITY_CLASS = AddTalkingItemActivity.class;
public static Class<? extends MainActivity> MAIN_ACTIVITY_CLASS = MainActivity.class;
public static Class<? extends ShowClockActivity> SHOW_CLOCK_ACTIVITY_CLASS = ShowClockActivity.class;
/** Override this to redefine launcher activity for special purpose activities for DOCOMO store*/
public static Class<?> DOCOMO_LAUNCHER_ACTIVITY_CLASS = MainActivity.class;

@Override
public void onCreate() {
	// Variant statics and the shared player are set before super.onCreate, so both already exist
	// when the base class initialises.
	initVariantVariables();

	// One player for the whole process, bound to the application context.
	AUDIO_QUEUE_PLAYER = new AudioQueuePlayer(this);
	super.onCreate();
}

/**
 * Checks is this demo version
 * Should be accessed by it's static proxy instead:
 * {@link MyApplication#isDemo(Context)}
 */
protected boolean isDemo()
{
	return false;
}

public static final boolean isDemo(Context context)
{
	// Resolution order: the context itself, then its application context; any other context leaves
	// app null.
	MyApplication app = null;
	if (context instanceof MyApplication)
		app = (MyApplication) context;
	else if (context != null && context.getApplicationContext() instanceof MyApplication)
		app = (MyApplication) context.getApplicationContext();

	// Without a reachable MyApplication, for example with a null context, the app is treated as a
	// demo.
	if (app != null)
		return app.isDemo();
	else
		return true;
}

/**
 * Called to upgrade demo version to full version
 * All instructions of doing this is together with this method when overriding
 * It supposed to be called as static proxy by calling the
 * {@link MyApplication#launchUpgradeToFullVersion(Context)}
 */
public void launchUpgradeToFullVersionLocal(Activity context)
{
}

/**
 * Call to upgrade versions properly
 * Just a proxy method: see {@link MyApplication#launchUpgradeToFullVersionLocal(Activity)}
 */
public static void launchUpgradeToFullVersion(Context context)
{
	MyApplication app = null;
	if (context instanceof MyApplication)
		app = (MyApplication) context;
	else if (context != null && context.getApplicationContext() instanceof MyApplication)
		app = (MyApplication) context.getApplicationContext();

	// Does nothing when the context cannot be resolved.
	if (app != null)
		app.launchUpgradeToFullVersionLocal((Activity) context);
}

/** Main (outer) call of this method is from {@link MyApplication#approveBoughtFullVersion(Context)}*/
public void approveBoughtFullVersion()
{
}

public static final void approveBoughtFullVersion(Context context)
{
	MyApplication app = null;
	if (context instanceof MyApplication)
		app = (MyApplication) context;
	else if (context != null && context.getApplicationContext() instanceof MyApplication)
		app = (MyApplication) context.getApplicationContext();

	if (app != null)
		app.approveBoughtFullVersion();
}

/**
 * Checks is it truly free version
 * Should be accessed by it's static proxy instead:
 * {@link MyApplication#isFree(Context)}
 */
protected boolean isFree()
{
	return false;
}

public static final boolean isFree(Context context)
{
	MyApplication app = null;
	if (context instanceof MyApplication)
		app = (MyApplication) context;
	else if (context != null && context.getApplicationContext() instanceof MyApplication)
		app = (MyApplication) context.getApplicationContext();

	// As with isDemo, an unresolved context counts as free.
	if (app != null)
		return app.isFree();
	else
		return true;
}

/**
 * Every application version should have it's main activity specified
 * so app would know that
 */
protected Class<? extends MainActivity> getMainActivityClass()
{
	return MAIN_ACTIVITY_CLASS;
}

/**
 * Reads the static field directly: the context is not used and the instance hook is not called.
 */
public static final Class<? extends MainActivity> getMainActivityClass(Context context)
{
	return MAIN_ACTIVITY_CLASS;
}

/**
 * Synchronized so that concurrent first calls create and cache a single tracker.
 */
synchronized public Tracker getTracker() {
	if (tracker == null) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// The check runs through the static proxy on this instance, so a subclass override of
		// isFree decides the branch.
		if (isFree(MyApplication.this)) {
			// The free branch maps only two variants to their own config; every other variant
			// falls through to the default free tracker.
			switch (VARIANT) {
				case VARIANT_GOOGLE:
					tracker = analytics.newTracker(R.xml.global_tracker_free);
					break;

				case VARIANT_SAMSUNG:
					tracker = analytics.newTracker(R.xml.global_tracker_free_samsung);
					break;

				default:
					tracker = analytics.newTracker(R.xml.global_tracker_free);
			}
		}
		else {
			// Example: VARIANT is VARIANT_AMAZON and isFree is false, so the tracker comes from
			// global_tracker_amazon.
			switch (VARIANT) {
				case VARIANT_GOOGLE:
					tracker = analytics.newTracker(R.xml.global_tracker);
					break;

				case VARIANT_AMAZON:
					tracker = analytics.newTracker(R.xml.global_tracker_amazon);
					break;

				case VARIANT_SAMSUNG:
					tracker = analytics.newTracker(R.xml.global_tracker_samsung);
					break;

				case VARIANT_OPERA:
					tracker = analytics.newTracker(R.xml.global_tracker_opera);
					break;

				case VARIANT_DOCOMO:
					tracker = analytics.newTracker(R.xml.global_tracker_docomo);
					break;

				case VARIANT_CHOU_HODAI:
					tracker = analytics.newTracker(R.xml.global_tracker_chou_hodai);
					break;

				default:
					tracker = analytics.newTracker(R.xml.global_tracker);
			}
		}
	}
	return tracker;
}

public static Tracker getTracker(Context context)
{
	MyApplication app = null;
	if (context instanceof MyApplication)
		app = (MyApplication) context;
	else if (context != null && context.getApplicationContext() instanceof MyApplication)
		app = (MyApplication) context.getApplicationContext();

	// Returns null when no MyApplication can be resolved, so callers must handle null.
	if (app != null)
		return app.getTracker();
	else
		return null;
}

/**
 * Opens the store listing through the market scheme first; if no app handles that intent, it falls
 * back to a web address. The fallback is not guarded.
 */
public static void redirectToGPNightClockApp(Context c) {
	try {
		c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.draririx.nightclock")));
	} catch (ActivityNotFoundException e) {
		c.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.draririx.nightclock")));
	}
}

}
