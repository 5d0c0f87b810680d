/*
 * Wraps the app's default shared preferences in typed static getters and setters. Each one pairs a
 * key, mostly a string resource looked up through the passed Context, with a default that is
 * returned while the key is unset. Every setter writes with commit(), which stores the value
 * before it returns. A few setters do more than write: switching the master switch off broadcasts
 * a dismiss action and stops all audio, and the notification setter also refreshes the ongoing
 * notification. Both of those setters also tell the backup manager that data changed. The free-app
 * counters are raised by reading the stored number and then writing it back plus one.
 */
package com.draririx.talkingclock.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.lib.R;

@SuppressWarnings("deprecation")
public class PrefsUtils extends com.draririx.libs.util.PrefsUtils {

    /**
     * The last time the other apps dialog was shown.
     */
    private static final String LAST_OTHER_APP_DIALOG_SHOW_TIME = "LAST_OTHER_APP_DIALOG_SHOW_TIME";


    public static long getLastOtherAppsDialogShowTime(Context context) {
        // Returns 0 until setLastOtherAppsDialogShowTime has stored a time.
        return PrefsUtils
                .getDefaultPreferences(context)
                .getLong(LAST_OTHER_APP_DIALOG_SHOW_TIME, 0);
    }

    public static void setLastOtherAppsDialogShowTime(Context context, long lastTime) {
        PrefsUtils
                .getDefaultPreferences(context)
                .edit()
                .putLong(LAST_OTHER_APP_DIALOG_SHOW_TIME, lastTime)
                .commit();
    }

    public static int getVolumeInt(Context c) {
        // Falls back to 90 when the volume has never been saved.
        return getDefaultPreferences(c).getInt(c.getString(R.string.settings_volume_key),
                90);
    }

    public static boolean getUseSystemVolume(Context c) {
        return getDefaultPreferences(c).getBoolean(
                c.getString(R.string.settings_volume_use_system_volume_key), false);
    }

    public static boolean getPlayInSilentVibrateMode(Context c) {
        return getDefaultPreferences(c).getBoolean(
                c.getString(R.string.settings_volume_play_in_silent_vibrate_mode_key), false);
    }

    public static boolean getAlwaysPlayInSpeaker(Context c) {
        return getDefaultPreferences(c).getBoolean(
                c.getString(R.string.settings_play_loud_when_headphones_connected_key), false);
    }

    public static boolean shouldMixWithBackgroundMusic(Context c) {
        return getDefaultPreferences(c).getBoolean(
                c.getString(R.string.settings_mix_with_background_music_key), false);
    }

    /**
     * Values stored under the notification key by setNotificationPriorityAndRefreshNotification;
     * PREFERENCES_NOTIFICATION_PRIO_SHOW is also the read default.
     */
    public static final int PREFERENCES_NOTIFICATION_PRIO_OFF = -3;
    public static final int PREFERENCES_NOTIFICATION_PRIO_SHOW = 1;

    /**
     * When disabling, the dismiss broadcast and AudioHelper.stopAll() run before the flag is
     * stored, so current playback ends even if the write fails; enabling only stores the flag.
     */
    public static void setMasterSwitchEnabled(Context context, boolean enabled) {
        if (false == enabled) {
            //send a dismiss action
            context.sendBroadcast(new Intent("com.draririx.talkingclock.alarm.ALARM_DISMISS"));
            AudioHelper.stopAll();
        }
        // Uses the literal key "master_switch", not a resource, and isMasterSwitchEnabled reads
        // the same literal; both must change together.
        getDefaultPreferences(context).edit()
                .putBoolean("master_switch", enabled).commit();
        // Asks the platform backup service to schedule a backup of the changed settings.
        new BackupManager(context).dataChanged();
    }

    public static boolean isMasterSwitchEnabled(Context context) {
        // Defaults to false, so the switch is off until it is set explicitly.
        return getDefaultPreferences(context).getBoolean("master_switch",
                false);
    }

    public static void setNotificationPriorityAndRefreshNotification(Context context, int priority) {
        // commit() is synchronous, so the new priority is already stored when the ongoing
        // notification is refreshed on the next line.
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.settings_notification_key), priority).commit();
        NotificationUtils.refreshNotificationOngoing(context);
        new BackupManager(context).dataChanged();
    }

    public static int getNotificationPriority(Context context) {
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.settings_notification_key),
                PREFERENCES_NOTIFICATION_PRIO_SHOW);
    }

    public static int getBetterPickerDialogTheme(Context context) {
        // Ignores the context and always returns the light picker dialog style.
        return R.style.BetterPickersDialogFragment_Light;
    }

    public static void setMediaVolumeAlertEnabled(Context context, boolean enabled) {
        getDefaultPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_media_volume_alert_key), enabled)
                .commit();
    }

    public static boolean isMediaVolumeAlertEnabled(Context context) {
        // Defaults to true, so the alert is on until it is disabled.
        return getDefaultPreferences(context).getBoolean(
                context.getString(R.string.settings_media_volume_alert_key), true);
    }

    public static int getLanguageId(Context context) {
        return getDefaultPreferences(context)
                .getInt(context.getString(R.string.settings_language_key),
                        context.getResources().getInteger(R.integer.language_audio_default));
    }

    public static int getTalkingFormatType(Context context) {
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.settings_talking_format_time_key), 0);
    }

    public static void saveQuickClockFrequency(Context context, int quickClockFrequency) {
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.settings_quick_clock_frequency_key),
                        quickClockFrequency).commit();
    }

    public static int getQuickClockFrequency(Context context) {
        // Falls back to 300 when no frequency has been saved.
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.settings_quick_clock_frequency_key), 300);
    }

    public static void setQuickClockLeaveAlert(Context context, boolean enabled) {
        getDefaultPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_quick_clock_leave_alert_key), enabled)
                .commit();
    }

    public static boolean getQuickClockLeaveAlert(Context context) {
        return getDefaultPreferences(context).getBoolean(
                context.getString(R.string.settings_quick_clock_leave_alert_key), true);
    }

    public static void setTalkingItemDefaultColor(Context context, int color) {
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.settings_talking_item_default_color_key), color).commit();
    }

    public static int getTalkingItemDefaultColor(Context context) {
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.settings_talking_item_default_color_key), 0);
    }

    public static void setTalkingItemDefaultColorModeFirstTime(Context context, boolean firstTime) {
        getDefaultPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_talking_item_default_color_mode_first_time_key), firstTime).commit();
    }

    public static boolean getTalkingItemDefaultColorModeFirstTime(Context context) {
        // Reads true until setTalkingItemDefaultColorModeFirstTime stores false.
        return getDefaultPreferences(context).getBoolean(context.getString(R.string.settings_talking_item_default_color_mode_first_time_key), true);
    }

    public static boolean getWasFreeAppInBg(Context context) {
        return getDefaultPreferences(context).getBoolean(
                context.getString(R.string.free_app_goes_to_bg_key), false);
    }

    public static void setIsFreeAppInBg(Context context, boolean isAppInBg) {
        getDefaultPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.free_app_goes_to_bg_key), isAppInBg)
                .commit();
    }

    /**
     * The unset value is -1, so the first call after a fresh install stores 0; after
     * resetNumberOfFreeAppOpenings stores 0, the next call stores 1.
     */
    public static void incrementNumberOfFreeAppOpenings(Context context) {
        int numberOfAppOpenings = getDefaultPreferences(context).getInt(
                context.getString(R.string.number_of_app_openings_key), -1);
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.number_of_app_openings_key),
                        numberOfAppOpenings + 1).commit();
    }

    public static void resetNumberOfFreeAppOpenings(Context context) {
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.number_of_app_openings_key), 0).commit();
    }

    public static int getumberOfFreeAppOpenings(Context context) {
        // Returns -1 when nothing has been stored, which tells "never counted" apart from a reset
        // count of 0.
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.number_of_app_openings_key), -1);
    }

    public static void setFreeMainActivityStartedTime(Context context, long startMillis) {
        getDefaultPreferences(context).edit()
                .putLong(context.getString(R.string.free_main_activity_started_time_key),
                        startMillis).commit();
    }

    public static long getFreeMainActivityStartedTime(Context context) {
        // Returns -2 until a start time is saved, so callers can tell a missing time apart from a
        // real millisecond value.
        return getDefaultPreferences(context).getLong(
                context.getString(R.string.free_main_activity_started_time_key), -2);
    }

    public static void resetNumberOfFreeMainActivityOpened(Context context) {
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.free_number_of_main_activity_opened_key), 0)
                .commit();
    }

    public static void incrementNumberOfFreeMainActivityOpened(Context context) {
        // Unlike the app-openings counter, this one starts from 0, so the first call stores 1; the
        // read and the write use two separate preference lookups.
        int number = getDefaultPreferences(context).getInt(
                context.getString(R.string.free_number_of_main_activity_opened_key),
                0);
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.free_number_of_main_activity_opened_key),
                        ++number).commit();
    }

    public static int getNumberOfFreeMainctivityOpened(Context context) {
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.free_number_of_main_activity_opened_key), 0);
    }

    public static void resetNumberOfFreeAddItemActivityOpened(Context context) {
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.free_number_of_add_item_activity_opened_key), 0)
                .commit();
    }

    public static void incrementNumberOfFreeAddItemActivityOpened(Context context) {
        // Same read-then-write as the main-activity counter, starting from 0 so the first call
        // stores 1.
        int number = getDefaultPreferences(context).getInt(
                context.getString(R.string.free_number_of_add_item_activity_opened_key),
                0);
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.free_number_of_add_item_activity_opened_key),
                        ++number).commit();
    }

    public static int getNumberOfFreeAddItemActivityOpened(Context context) {
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.free_number_of_add_item_activity_opened_key), 0);
    }

    public static void resetNumberOfSettingsActivityOpened(Context context) {
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.free_number_of_settings_activity_opened_key), 0)
                .commit();
    }

    public static void incrementNumberOfSettingsActivityOpened(Context context) {
        // Same read-then-write as the other activity counters, starting from 0 so the first call
        // stores 1.
        int number = getDefaultPreferences(context).getInt(
                context.getString(R.string.free_number_of_settings_activity_opened_key),
                0);
        getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.free_number_of_settings_activity_opened_key),
                        ++number).commit();
    }

    public static int getNumberOfSettingsActivityOpened(Context context) {
        return getDefaultPreferences(context).getInt(
                context.getString(R.string.free_number_of_settings_activity_opened_key), 0);
    }

    public static boolean getIsPrivacyPolicyAccepted(Context context) {
        return getDefaultPreferences(context).getBoolean(
                context.getString(R.string.docomo_privacy_policy_accepted_key), false);
    }

    public static boolean setPrivacyPolicyAccepted(Context context) {
        // Always stores true; it returns commit()'s result, so false means the value could not be
        // written.
        return getDefaultPreferences(context).edit()
                .putBoolean(context.getString(R.string.docomo_privacy_policy_accepted_key), true)
                .commit();
    }


    public static boolean getIsAddFreeBought(Context context, String deviceIDHash) {
        // The flag is stored as a string and counts as bought only when it equals the given
        // deviceIDHash, so a value saved under one deviceIDHash does not match another.
        String isBought = getDefaultPreferences(context).getString(
                context.getString(R.string.free_is_add_free_bought_key), "");
        return isBought.equals(deviceIDHash);
    }

    public static void setIsAddFreeBought(Context context, boolean is, String deviceIDHash) {
        // true stores the deviceIDHash itself, which is what getIsAddFreeBought later compares
        // against.
        if (is) {
            getDefaultPreferences(context).edit()
                    .putString(context.getString(R.string.free_is_add_free_bought_key),
                            deviceIDHash).commit();
        } else {
            getDefaultPreferences(context).edit()
                    .putString(context.getString(R.string.free_is_add_free_bought_key), "")
                    .commit();
        }
    }

    public static void setShouldShowStarAppSplash(Context context, boolean should) {
        getDefaultPreferences(context).edit()
                .putBoolean(context.getString(R.string.free_should_show_appstar_splash_key), should)
                .commit();
    }

    public static boolean getShouldShowStarAppSplash(Context context) {
        return getDefaultPreferences(context).getBoolean(
                context.getString(R.string.free_should_show_appstar_splash_key), false);
    }

    public static void setTalkingItemDefaultColorMode(Context context, int colorMode) {
        PrefsUtils.getDefaultPreferences(context).edit()
                .putInt(context.getString(R.string.settings_talking_item_default_color_mode_key), colorMode)
                .commit();
    }

    public static int getTalkingItemDefaultColorMode(Context context) {
        // Defaults to TALKING_ITEM_DEFAULT_COLOR_MODE_ASK (2) until a mode is saved.
        return PrefsUtils.getDefaultPreferences(context).getInt(
                context.getString(R.string.settings_talking_item_default_color_mode_key),
                TALKING_ITEM_DEFAULT_COLOR_MODE_ASK);
    }

    /**
     * Turns the saved color mode into a color value. Only RANDOM is handled on its own; COLOR, ASK
     * and any unknown mode all return the stored default color.
     */
    public static int getTalkingItemDefaultColorByMode(Context context) {
        int colorMode = getTalkingItemDefaultColorMode(context), color;
        switch (colorMode) {
            case TALKING_ITEM_DEFAULT_COLOR_MODE_RANDOM: {
                // Picks an index from the clock: with 12 unique colors and a time ending in
                // 1234567 ms, 1234567 % 12 = 7. Calls made within the same millisecond get the
                // same index.
                color = (int) (System.currentTimeMillis() % ColorUtils.getUniqueColorsCount(context));
                break;
            }
            case TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR:
            default: {
                color = PrefsUtils.getTalkingItemDefaultColor(context);
                break;
            }
        }
        return color;
    }

    /**
     * Color mode values stored by setTalkingItemDefaultColorMode and switched on in
     * getTalkingItemDefaultColorByMode.
     */
    public final static int TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR = 0;
    public final static int TALKING_ITEM_DEFAULT_COLOR_MODE_RANDOM = 1;
    public final static int TALKING_ITEM_DEFAULT_COLOR_MODE_ASK = 2;
    /**
     * Values read from the time display modes key; TALKING_STANDARD_DEFAULT (3) is returned while
     * the key is unset.
     */
    public final static int TALKING_STANDARD_12H = 1;
    public final static int TALKING_STANDARD_24H = 2;
    public final static int TALKING_STANDARD_DEFAULT = 3;

    public static int getTalkingStandardMode(Context context) {
        return getDefaultPreferences(context)
                .getInt(context.getString(R.string.settings_time_display_modes_list_key), TALKING_STANDARD_DEFAULT);
    }

}
