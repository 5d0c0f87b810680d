/*
 * Decides whether to warn that speech would be inaudible, and shows a single warning dialog. Both
 * public entry points require the master switch and a muted state with the alert preference on.
 * The talking variant also needs at least one enabled talking period in the database. A static
 * flag, cleared by a shared dismiss listener, keeps a second dialog from opening while one is
 * already showing.
 */
package com.draririx.talkingclock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.widget.CheckBox;

import com.draririx.libs.util.DoNotShowAgaimDialogHelper;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.lib.R;

public class AudioUtils {

    private static final int VOLUME_LEVEL_CONSIDERED_AS_MUTED = 0;
    private static final int MUSIC_STREAM_VOLUME_LEVEL_CONSIDERED_AS_MUTED = 0;
    private static boolean mediaVolumeAlertDialogIsShowing = false;

    private static final DialogInterface.OnDismissListener ON_DISMISS_LISTENER = new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
            mediaVolumeAlertDialogIsShowing = false;
        }
    };

    public static void showMediaVolumeAlertIfMuted(final Context context) {
        if (PrefsUtils.isMasterSwitchEnabled(context) && isMutedAndMediaVolumeAlertEnabled(context)) {
            showMediaVolumeAlertDialog(context);
        }
    }

    public static void showMediaVolumeAlertIfMutedAndAnythingIsTalking(final Context context) {
        showMediaVolumeAlertIfMutedAndAnythingIsTalking(context, PrefsUtils.isMasterSwitchEnabled(context));
    }

    /**
     * Takes the master switch value from the caller instead of reading it from preferences. An
     * enabled-period count of zero shows nothing.
     */
    public static void showMediaVolumeAlertIfMutedAndAnythingIsTalking(final Context context, boolean masterSwitchEnabled) {
        if (!masterSwitchEnabled || !isMutedAndMediaVolumeAlertEnabled(context)) {
            return;
        }

        boolean hasEnabledTalkingItems = new TalkingPeriodDao().getEnabledTalkingPeriodsCount(DbHelper.getDbHelper(context)) > 0;

        if (hasEnabledTalkingItems) {
            showMediaVolumeAlertDialog(context);
        }
    }

    private static boolean isMutedAndMediaVolumeAlertEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioHelper.STREAM_TYPE);

        // Muted means the playback stream is at 0, or the app uses its own volume setting and that
        // setting is 0. With system volume on, only the stream level counts.
        boolean isMuted = volume <= MUSIC_STREAM_VOLUME_LEVEL_CONSIDERED_AS_MUTED
                            || (!PrefsUtils.getUseSystemVolume(context) && PrefsUtils.getVolumeInt(context) <= VOLUME_LEVEL_CONSIDERED_AS_MUTED);

        return isMuted && PrefsUtils.isMediaVolumeAlertEnabled(context);
    }

    private static void showMediaVolumeAlertDialog(final Context context) {
        // The dialog appears only when system volume is used or the app's own volume is 0. It
        // never appears when playback in silent or vibrate mode is enabled, even if the stream is
        // muted.
        if (!mediaVolumeAlertDialogIsShowing && (PrefsUtils.getUseSystemVolume(context)
                                                 || PrefsUtils.getVolumeInt(context) <= VOLUME_LEVEL_CONSIDERED_AS_MUTED)
             && !PrefsUtils.getPlayInSilentVibrateMode(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.media_volume_alert_dialog_title);
            builder.setMessage(R.string.media_volume_alert_dialog_text);

            final AlertDialog alertDialog = builder.create();
            final CheckBox dontShowAgainCheckBox = DoNotShowAgaimDialogHelper.addToAlertDialog(alertDialog);

            alertDialog.setOnDismissListener(ON_DISMISS_LISTENER);
            // Lets the hardware volume keys adjust the same stream the app speaks on while the
            // dialog is up.
            alertDialog.setVolumeControlStream(AudioHelper.STREAM_TYPE);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // Ticking the box and pressing OK turns the alert preference off, so
                    // isMutedAndMediaVolumeAlertEnabled returns false from then on.
                    if (dontShowAgainCheckBox.isChecked()) {
                        PrefsUtils.setMediaVolumeAlertEnabled(context, false);
                    }
                }
            });

            alertDialog.show();
            // Stays true until ON_DISMISS_LISTENER clears it, blocking any further dialog
            // meanwhile.
            mediaVolumeAlertDialogIsShowing = true;
            GoogleAnalyticsUtils.logEvent(context, "ENTER_APP_MUTED_DIALOG");
        }
    }

}
