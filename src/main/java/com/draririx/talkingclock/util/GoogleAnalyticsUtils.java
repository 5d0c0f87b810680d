/*
 * Sends Google Analytics screen views, events and exceptions through the Tracker returned by
 * MyApplication.getTracker. Each sender checks its own MyApplication flag through isEnabled, which
 * also requires Gingerbread or newer, and does nothing when no tracker is returned. Both event
 * senders file every event under the one category CATEGORY_EVENTS_1, with the caller's event id as
 * the action. The string constants are event ids and parameter keys for callers to pass in.
 */
package com.draririx.talkingclock.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draririx.talkingclock.ui.activity.MyApplication;

import java.util.Map;

public class GoogleAnalyticsUtils {

	public static final String FULL_VERSION_BOUGHT = "FULL_VERSION_BOUGHT";

	public static final String PROMOCODE_STELAPP = "PROMOCODE_STELAPP";

	/**
	 * Keys for the map given to the three-argument logEvent, whose setAll adds each entry of the
	 * map to the hit.
	 */
	public static final String PARAM_TALKING_ITEM_IS_MANUAL = "IS_MANUAL";
	public static final String PARAM_TALKING_ITEM_IS_REPEAT = "IS_REPEAT";
	public static final String PARAM_TALKING_ITEM_IS_TITLE_EMPTY = "IS_TITLE_EMPTY";
	public static final String PARAM_TALKING_ITEM_PERIODS_COUNT = "PERIODS_COUNT";
	public static final String PARAM_TALKING_ITEM_IS_ENABLED = "IS_ENABLED";
	public static final String PARAM_TALKING_ITEM_ALARM_SNOOZE = "ALARM_SNOOZE";

	public static final String PARAM_TALKING_PERIOD_START = "START";
	public static final String PARAM_TALKING_PERIOD_DURATION = "DURATION";
	public static final String PARAM_TALKING_PERIOD_OFFSET = "OFFSET";
	public static final String PARAM_TALKING_PERIOD_TALKING_TYPE = "TALKING_TYPE";
	public static final String PARAM_TALKING_PERIOD_END_EVENT = "END_EVENT";

	public static final String PARAM_SETTINGS_LANGUAGE_CODE = "LANGUAGE_CODE";
	public static final String PARAM_SETTINGS_NOTIFICATION_PRIORITY = "NOTIFICATION_PRIORITY";

	public static final String PARAM_ACTIVE_ITEMS_COUNT = "ACTIVE_ITEMS_COUNT";

	public static final String ENTER_ACTIVITY_MAIN = "ENTER_MAIN";
	public static final String ENTER_ACTIVITY_ADD_TALKING_ITEM = "ENTER_ADD_TALKING_ITEM";
	public static final String ENTER_ACTIVITY_ADD_TALKING_PERIOD = "ENTER_ADD_TALKING_PERIOD";
	public static final String ENTER_FRAGMENT_ACTIVE_LIST = "ENTER_ACTIVE_LIST";
	public static final String ENTER_ACTIVITY_SETTINGS = "ENTER_SETTINGS";
	public static final String ENTER_ACTIVITY_CLOCK = "ENTER_CLOCK";

	public static final String ENTER_APP_MUTED_DIALOG = "ENTER_APP_MUTED_DIALOG";

	public static final String MAIN_ACTIVE_ITEMS_COUNT = "MAIN_ACTIVE_ITEMS_COUNT";

	public static final String TALKING_PERIOD_SAVED = "TALKING_PERIOD_SAVED";

	public static final String TALKING_ITEM_ADDED = "TALKING_ITEM_ADDED";
	public static final String TALKING_ITEM_ALARM_DISMISSED_TYPE = "TALKING_ITEM_ALARM_DISMISSED";
	public static final String TALKING_ITEM_EDITED = "TALKING_ITEM_EDITED";
	public static final String TALKING_ITEM_REMOVED = "TALKING_ITEM_REMOVED";
	public static final String TALKING_ITEM_ENABLE_CHANGED = "TALKING_ITEM_ENABLE_CHANGED";

	public static final String SETTINGS_LANGUAGE_CHANGED = "SETTINGS_LANGUAGE_CHANGED";
	public static final String SETTINGS_NOTIFICATION_CHANGED = "SETTINGS_NOTIFICATION_CHANGED";

	public static final String MASTER_SWITCH_CHANGED = "MASTER_SWITCH_CHANGED";

	public static final String TIME_GRAPH_VIEW_DOUBLE_TAP = "TIME_GRAPH_VIEW_DOUBLE_TAP";

	public static final String TTS_ENGINE_EXCEPTION_SPEAK_AFTER_INIT = "TTS_ENGINE_EXCEPTION_SPEAK_AFTER_INIT";
	public static final String TTS_ENGINE_EXCEPTION_START_ACTIVITY = "TTS_ENGINE_EXCEPTION_START_ACTIVITY";
	public static final String TTS_ENGINE_EXCEPTION_INIT = "TTS_ENGINE_EXCEPTION_INIT";

	public static final String FULL_VERSION_BUY_CLICKED = "FULL_VERSION_BUY_CLICKED";

	/**
	 * Category put on every event sent by both logEvent overloads; screen views and exceptions
	 * carry no category.
	 */
	public static final String CATEGORY_EVENTS_1 = "EVENTS_1";

	/**
	 * Joins a feature flag with an API level check, so it returns false on any device below
	 * Gingerbread (API 9) whatever the flag says.
	 */
	private static boolean isEnabled(boolean googleAnalyticsFlag) {
		return googleAnalyticsFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Reports a screen view named after the activity's simple class name, e.g. an activity class
	 * SettingsActivity gives the screen name "SettingsActivity". The name is set on the tracker
	 * itself, so later hits from the same tracker keep it until it is changed. Gated by the
	 * screen-view flag, not the events flag.
	 */
	public static final void initGoogleAnalytics(Activity context) {
		if (isEnabled(MyApplication.USE_GOOGLE_ANALYTICS)) {
			final Tracker tracker = MyApplication.getTracker(context);
			if (tracker != null) {
				tracker.setScreenName(context.getClass().getSimpleName());
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}
	}

	/**
	 * Sends a bare event with no label, value or extra parameters, gated by the events flag.
	 */
	public static final void logEvent(Context context, String eventId) {
		if (isEnabled(MyApplication.USE_GOOGLE_ANALYTICS_EVENTS)) {
			final Tracker tracker = MyApplication.getTracker(context);
			if (tracker != null) {
				tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY_EVENTS_1).setAction(eventId).build());
			}
		}
	}

	/**
	 * Same as the two-argument form, but every entry of parameters is copied onto the hit, so a
	 * key such as PARAM_ACTIVE_ITEMS_COUNT becomes a hit parameter.
	 */
	public static final void logEvent(Context context, String eventId, Map<String, String> parameters) {
		if (isEnabled(MyApplication.USE_GOOGLE_ANALYTICS_EVENTS)) {
			final Tracker tracker = MyApplication.getTracker(context);
			if (tracker != null) {
				tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY_EVENTS_1).setAction(eventId).setAll(parameters).build());
			}
		}
	}

	/**
	 * Reports an exception whose description is the event id, a newline and then the full stack
	 * trace. Every report is marked fatal, whether or not the app actually stopped. Gated by its
	 * own exceptions flag.
	 */
	public static final void logException(Context context, String eventId, Throwable throwable) {
		if (isEnabled(MyApplication.USE_GOOGLE_ANALYTICS_EXCEPTIONS)) {
			final Tracker tracker = MyApplication.getTracker(context);
			if (tracker != null) {
				tracker.send(new HitBuilders.ExceptionBuilder().setDescription(eventId + "\n" + Log.getStackTraceString(throwable)).setFatal(true).build());
			}
		}
	}

}
