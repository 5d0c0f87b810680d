/*
 * Builds English announcements as clip names or TTS text. Clock time is converted through
 * ClockUtils.getAmPmHours only when useDefaultTimeStandard is set, and otherwise the hour is
 * spoken as passed. Durations give a number, a unit word and then a closing word from the plural
 * tables. When minutes are non-zero, the closing word's form is picked by the minute count.
 */
package com.draririx.talkingclock.audio.language;

import androidx.annotation.NonNull;

import com.draririx.libs.util.ClockUtils;
import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class EN extends LanguageLogic {

    /**
     * The clip and TTS tables hold the same words here. The clip ones become resource names once
     * the entity adds its prefix, for example "en_hours".
     */
    private final static Plurals HOURS        = PluralRules_One.createPlurals("hour", "hours");
    private final static Plurals HOURS_TTS        = PluralRules_One.createPlurals("hour", "hours");
    private final static Plurals MINUTES      = PluralRules_One.createPlurals("minute", "minutes");
    private final static Plurals MINUTES_TTS  = PluralRules_One.createPlurals("minute", "minutes");
    private final static Plurals ELAPSED      = PluralRules_One.createPlurals("elapsed", "elapsed");
    private final static Plurals ELAPSED_TTS  = PluralRules_One.createPlurals("elapsed", "elapsed");
    private final static Plurals LEFT         = PluralRules_One.createPlurals("remaining", "remaining");
    private final static Plurals LEFT_TTS         = PluralRules_One.createPlurals("remaining", "remaining");

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_en;
    }

    @NonNull
    @Override
    public String getLanguagePrefix() {
        return "en";
    }

    @NonNull
    @Override
    public Locale getLanguageLocale() {
        return new Locale("en", "US");
    }

    @Override
    protected void speakTime(int hours, final int minutes,
                             @NonNull final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType, boolean useDefaultTimeStandard) {

        // 12 system or 24 system

        if (useDefaultTimeStandard) {
            hours = ClockUtils.getAmPmHours(hours);
        }

        if (minutes == 0) {
            // A whole hour is one clip, so 7:00 adds "7o", which becomes "en_7o".
            audioSpokenEntity.add(hours + "o");
        } else {
            audioSpokenEntity.add(hours);

            // Minutes below 10 get a leading zero, so 7:05 gives "en_7" and "en_05", while 7:15
            // gives "en_7" and "en_15".
            if (minutes < 10) {
                audioSpokenEntity.add("0" + minutes);
            } else {
                audioSpokenEntity.add(minutes);
            }
        }

    }

    @Override
    protected void speakTimeTTS(int hours, int minutes, @NonNull final TtsStringBuilder ttsStringBuilder, final int talkingFormatType,
                                boolean useDefaultTimeStandard) {
        if (useDefaultTimeStandard) {
            hours = ClockUtils.getAmPmHours(hours);
        }

        if (minutes == 0) {
            // A whole hour is the number followed by the word "o'clock".
            ttsStringBuilder.add(hours);
            ttsStringBuilder.add("o'clock");
        } else {
            ttsStringBuilder.add(hours);
            // Minute formatting is left to TtsStringBuilder.addTimeMinutes.
            ttsStringBuilder.addTimeMinutes(minutes);
        }
    }

    @Override
    protected void speakTimeElapsed(int hours, final int minutes,
                                    @NonNull final AudioSpokenEntity audioSpokenEntity) {
        // With zero minutes the hour part is always added, even at 0 hours. So 0h0m gives "0", the
        // hour word for 0 and the "elapsed" word.
        if (minutes == 0) {
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));
            audioSpokenEntity.add(getQuantityString(ELAPSED, hours));
        } else {
            // With minutes present, a zero hour is left out, so 0h20m gives "20", the minute word
            // for 20 and "elapsed".
            if (hours != 0) {
                audioSpokenEntity.add(hours);
                audioSpokenEntity.add(getQuantityString(HOURS, hours));
            }
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
            // Here the closing word takes its form from the minute count, not the hour count.
            audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours, int minutes,
                                       @NonNull final TtsStringBuilder ttsStringBuilder) {
        if (minutes == 0) {
            // Same branches as speakTimeElapsed, giving text for TtsStringBuilder.
            ttsStringBuilder.add(hours);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, hours));
        } else {
            if (hours != 0) {
                ttsStringBuilder.add(hours);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));
            }
            ttsStringBuilder.add(minutes);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, minutes));
        }
    }

    @Override
    protected void speakTimeLeft(final int hours, final int minutes,
                                 @NonNull final AudioSpokenEntity audioSpokenEntity) {

        // Same shape as speakTimeElapsed, with "remaining" as the closing word. For 1 hour 0
        // minutes this adds "1", the hour word for 1 and "remaining".
        if (minutes == 0) {
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));
            audioSpokenEntity.add(getQuantityString(LEFT, hours));
        } else {
            if (hours != 0) {
                audioSpokenEntity.add(hours);
                audioSpokenEntity.add(getQuantityString(HOURS, hours));
            }
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
            audioSpokenEntity.add(getQuantityString(LEFT, minutes));
        }
    }

    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, @NonNull final TtsStringBuilder ttsStringBuilder) {

        // TTS version of speakTimeLeft, following the same choice between the zero-minute and
        // non-zero-minute branches.
        if (minutes == 0) {
            ttsStringBuilder.add(hours);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, hours));
        } else {
            if (hours != 0) {
                ttsStringBuilder.add(hours);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));
            }
            ttsStringBuilder.add(minutes);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, minutes));
        }
    }

}
