/*
 * Checks, whenever a spoken language is chosen, whether the device's text-to-speech engine can
 * speak it, and tells the user through dialogs when that changes. chceckTts starts the shared
 * player's TTS and waits for a callback. The callback compares the engine and default locale
 * against two values remembered in the default preferences: the engine seen last time, and a
 * "different language" string that is set while the chosen language is unsupported. Depending on
 * what changed, it shows one of three dialogs, two of which offer a button into the system TTS
 * settings. It then updates the remembered values, and the next call compares against them.
 */
package com.draririx.talkingclock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.audio.AudioQueuePlayer;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.MyApplication;

import java.util.Locale;

public class TtsSettingsHelper {

    /**
     * Does nothing when no LanguageLogic exists for languageId; otherwise all the work happens
     * later in the callback, not before this method returns.
     */
    public static void chceckTts(final Context context, final int languageId, final boolean forceWarning) {
        final LanguageLogic languageLogic = AudioHelper.getLanguageLogic(languageId);
        if (languageLogic != null) {
            MyApplication.AUDIO_QUEUE_PLAYER.initTtsIfNeeded(new AudioQueuePlayer.OnTtsInitListener() {
                @Override
                public void onTtsInit(TextToSpeech textToSpeech, String defaultTtsEngine, Locale defaultLocale) {
                    // This locale is what must be supported; the engine's default locale matters
                    // only in the unsupported branch.
                    final Locale chosenLocale = languageLogic.getLanguageLocale();

                    // Any null here (no engine, no locale, no player) sends control to the
                    // unsupported branch.
                    if (textToSpeech != null
                            && chosenLocale != null
                            && MyApplication.AUDIO_QUEUE_PLAYER != null
                            && MyApplication.AUDIO_QUEUE_PLAYER.isLanguageSupported(textToSpeech, chosenLocale)) {
                        //if engine supports the language now, tell the user and forget the remembered TTS language
                        if (getDifferentTtsLanguageToUse(context) != null) {
                            showYourTtsEngineNowSupportsLanguageDialog(context, languageLogic);
                            setDifferentTtsLanguageToUse(context, null);
                        }
                    } else {
                        // With no default locale, no dialog is shown, but the remembered language
                        // is still overwritten with null below.
                        if (defaultLocale != null) {
                            // Because && binds tighter than ||, this reads: (the engine changed)
                            // or (nothing is remembered yet) or forceWarning. The first
                            // unsupported check therefore always warns, since nothing is
                            // remembered at that point.
                            if (defaultTtsEngine != null
                                    && !defaultTtsEngine.equals(getTtsEngine(context))
                                    || getDifferentTtsLanguageToUse(context) == null
                                    || forceWarning) {
                                //if tts engine is changed, and the new one does not support language show dialog
                                showTtsIncompatibleEngineDialog(context, languageLogic, textToSpeech, defaultLocale);
                            } else if (getDifferentTtsLanguageToUse(context) != null
                                    && !getDifferentTtsLanguageToUse(context).equals(defaultLocale.toString())) {
                                //if default tts language is changed show warning
                                showDefaultSystemTtsLanguageChangedDialog(context, textToSpeech, languageLogic, defaultLocale);
                            }
                        }

                        //save these prefs
                        setDifferentTtsLanguageToUse(context, defaultLocale != null ? defaultLocale.toString() : null);
                    }

                    // Also stored after the comparisons, so an engine change is detected exactly
                    // once; a null engine leaves the previous value in place.
                    if (defaultTtsEngine != null) {
                        setTtsEngine(context, defaultTtsEngine);
                    }
                }

                @Override
                public void onTtsInitFailed() {
                }
            });
        }
    }

    private static void showTtsIncompatibleEngineDialog(final Context context,
                                                        final LanguageLogic languageLogic,
                                                        final TextToSpeech textToSpeech,
                                                        final Locale defaultLocale) {

        // Warns that the engine cannot speak the language; the negative button opens the settings,
        // and the positive button just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.tts_settings_tts_engine_incompatible_title))
                .setNegativeButton(context.getString(R.string.tts_settings_tts_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent systemSettings = new Intent();
                        // This action opens the system text-to-speech settings screen.
                        systemSettings.setAction("com.android.settings.TTS_SETTINGS");
                        // NEW_TASK lets the settings activity start even when the context passed
                        // in is not an Activity.
                        systemSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(systemSettings);
                        dialog.cancel();
                    }
                })
                .setMessage(String.format(context.getString(R.string.tts_settings_tts_engine_incompatible), context.getString(languageLogic.getLanguageNameResId())))
                .setPositiveButton(context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    private static void showDefaultSystemTtsLanguageChangedDialog(final Context context,
                                                                  final TextToSpeech textToSpeech,
                                                                  final LanguageLogic languageLogic,
                                                                  final Locale locale) {

        // Shown when the engine is unchanged but its default language differs from the one
        // remembered; it offers the same route to the system settings.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.tts_settings_tts_default_language_changed_title))
                .setMessage(String.format(context.getString(R.string.tts_settings_tts_default_language_changed), context.getString(languageLogic.getLanguageNameResId())))
                .setNegativeButton(context.getString(R.string.tts_settings_tts_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent systemSettings = new Intent();
                        systemSettings.setAction("com.android.settings.TTS_SETTINGS");
                        systemSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(systemSettings);
                        dialog.cancel();
                    }
                })
                .setPositiveButton(context.getString(R.string.tts_settings_ok_understand), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    private static void showYourTtsEngineNowSupportsLanguageDialog(final Context context,
                                                                   final LanguageLogic languageLogic) {

        // Shown only from the supported branch, with an OK button and no settings shortcut.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.tts_settings_tts_engine_supports_language_title))
                .setMessage(String.format(context.getString(R.string.tts_settings_tts_engine_supports_language), context.getString(languageLogic.getLanguageNameResId())))
                .setPositiveButton(context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * TTS engine means default engine we were using
     */
    private static void setTtsEngine(Context context, String engineName) {
        // commit writes synchronously, so the value is stored before the callback continues.
        PrefsUtils.getDefaultPreferences(context)
                .edit()
                .putString(context.getString(R.string.tts_settings_tts_engine_key), engineName)
                .commit();
    }

    /**
     * TTS engine means default engine we were using
     */
    private static String getTtsEngine(Context context) {
        // Returns null until an engine has been stored, which the caller treats as a changed
        // engine whenever the current engine is non-null.
        return PrefsUtils
                .getDefaultPreferences(context)
                .getString(context.getString(R.string.tts_settings_tts_engine_key), null);
    }

    private static void setDifferentTtsLanguageToUse(Context context, String language) {
        // Passing null removes the key from SharedPreferences, which is how the "now supported"
        // branch resets this state.
        PrefsUtils.getDefaultPreferences(context)
                .edit()
                .putString(context.getString(R.string.tts_settings_tts_language_to_use_key), language)
                .commit();
    }

    /**
     * if this one is not null, it was remembered that we should play in different language than one that was default
     */
    private static String getDifferentTtsLanguageToUse(Context context) {
        // Holds the engine's default locale as a string, in Locale.toString form such as "en_US",
        // recorded the last time the chosen language was unsupported.
        return PrefsUtils
                .getDefaultPreferences(context)
                .getString(context.getString(R.string.tts_settings_tts_language_to_use_key), null);
    }
}
