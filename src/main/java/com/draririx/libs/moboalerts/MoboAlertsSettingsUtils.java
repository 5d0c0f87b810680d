package com.draririx.libs.moboalerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Helper class for settings that are stored in app's shared preferences.
 */
class MoboAlertsSettingsUtils {

    private static final String SHARED_PREFS = "mobo_alerts_prefs";

    private static final String INSTALLED_TIME_KEY = "installed_date";
    private static final String LAUNCHES_COUNT_KEY = "launches_count";
    private static final String LAST_UPDATE_KEY = "last_update";
    private static final String LAST_UPDATE_CHECK_TIME_KEY = "last_update_check_time";
    private static final String MIN_TIME_BETWEEN_ALERTS = "min_time_between_alerts";
    private static final String LAST_MOBO_ALERT_SHOWN = "last_mobo_update_shown";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sets installed date to current time if it was not set before.
     *
     * @return Returns <code>true</code> if installed time was not set before, <code>false</code> otherwise.
     */
    static boolean tryToSetInstalledTime(Context context) {
        boolean timeSet = false;
        final SharedPreferences prefs = getSharedPreferences(context);

        if (!prefs.contains(INSTALLED_TIME_KEY)) {
            final long installedTime = System.currentTimeMillis();
            prefs.edit().putLong(INSTALLED_TIME_KEY, installedTime).commit();
            timeSet = true;
        }

        return timeSet;
    }

    /**
     * Gets installed time for app.
     */
    static long getInstalledTime(Context context) {
        return getSharedPreferences(context).getLong(INSTALLED_TIME_KEY, 0);
    }

    /**
     * Increments number of app's launches.
     */
    static void incrementLaunchesCount(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);

        final int count = prefs.getInt(LAUNCHES_COUNT_KEY, 0);
        prefs.edit().putInt(LAUNCHES_COUNT_KEY, count + 1).commit();
    }

    /**
     * Gets number of app's launches.
     */
    static int getLaunchesCount(Context context) {
        return getSharedPreferences(context).getInt(LAUNCHES_COUNT_KEY, 0);
    }

    /**
     * Sets last update's date.
     */
    static void setLastUpdate(Context context, String lastUpdateDate) {
        getSharedPreferences(context).edit().putString(LAST_UPDATE_KEY, lastUpdateDate).commit();
    }

    /**
     * Gets last update's date.
     */
    static String getLastUpdate(Context context) {
        return getSharedPreferences(context).getString(LAST_UPDATE_KEY, "");
    }

    /**
     * Sets last update check's time.
     */
    static void setLastUpdateCheckTime(Context context) {
        getSharedPreferences(context).edit().putLong(LAST_UPDATE_CHECK_TIME_KEY, System.currentTimeMillis()).commit();
    }

    /**
     * Gets last update check's time.
     */
    static long getLastUpdateCheckTime(Context context) {
        return getSharedPreferences(context).getLong(LAST_UPDATE_CHECK_TIME_KEY, 0);
    }

    /**
     * Sets time between showing two Mobo alerts.
     */
    static void setMinTimeBetweenAlerts(final Context context, final long minTimeBetweenAlerts) {
        getSharedPreferences(context).edit().putLong(MIN_TIME_BETWEEN_ALERTS, minTimeBetweenAlerts).commit();
    }

    /**
     * Gets time between new Mobo alerts show.
     */
    static long getMinTimeBetweenAlerts(Context context) {
        //minimum time 10min between two mobo alerts
        return getSharedPreferences(context).getLong(MIN_TIME_BETWEEN_ALERTS, DateUtils.MINUTE_IN_MILLIS * 10);
    }

    /**
     * Sets last shown mobo alert's time.
     */
    static void setLastMoboAlertShown(Context context, final long lastUpdate) {
        getSharedPreferences(context).edit().putLong(LAST_MOBO_ALERT_SHOWN, lastUpdate).commit();
    }

    /**
     * Gets last shown mobo alert's time.
     */
    static long getLastMoboAlertShown(Context context) {
        return getSharedPreferences(context).getLong(LAST_MOBO_ALERT_SHOWN, 0);
    }
}
