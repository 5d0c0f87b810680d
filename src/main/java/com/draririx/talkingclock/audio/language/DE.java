/*
 * Builds German announcements. The lowercase plural tables give clip name stems, and the
 * capitalized ones give TTS text. getQuantityString picks a table's word for a count. Clock time
 * is spoken on a 24-hour scale with 24 read as 0. Durations put "eine" in place of 1 and end with
 * "vorbei", while remaining time starts with "noch".
 */
package com.draririx.talkingclock.audio.language;

import androidx.annotation.NonNull;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class DE extends LanguageLogic {

    // de-De
    private final static Plurals HOURS        = PluralRules_One.createPlurals("stunde", "stunden");
    /**
     * The TTS tables differ from the clip tables only in capital letters, since their words are
     * spoken rather than used as resource names.
     */
    private final static Plurals HOURS_TTS        = PluralRules_One.createPlurals("Stunde", "Stunden");
    private final static Plurals MINUTES      = PluralRules_One.createPlurals("minute", "minuten");
    private final static Plurals MINUTES_TTS  = PluralRules_One.createPlurals("Minute", "Minuten");
    /**
     * Both forms are the same word, so the count never changes what is added.
     */
    private final static Plurals ELAPSED      = PluralRules_One.createPlurals("vorbei", "vorbei");
    private final static Plurals ELAPSED_TTS  = PluralRules_One.createPlurals("vorbei", "vorbei");
    private final static Plurals LEFT         = PluralRules_One.createPlurals("noch", "noch");
    private final static Plurals LEFT_TTS         = PluralRules_One.createPlurals("noch", "noch");

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_de;
    }

    @NonNull
    @Override
    public String getLanguagePrefix() {
        return "de";
    }

    @NonNull
    @Override
    public Locale getLanguageLocale() {
        return new Locale("de", "DE");
    }

    @Override
    protected void speakTime(int hours, final int minutes,
                             @NonNull final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType, boolean useDefaultTimeStandard) {

        // in this case we will always consider 24 hours format.
        // every 24 is pronounced as '0'
        if (hours == 24) {
            // Every other hour passes unchanged, so 24:15 gives "de_es_ist", "de_0", "de_uhr" and
            // "de_15".
            hours = 0;
        }

        audioSpokenEntity.add("es_ist");

        if (hours == 1) {
            // Hour 1 uses the "ein" clip instead of "1", so 1:00 gives "de_es_ist", "de_ein" and
            // "de_uhr". A zero minute adds no clip.
            audioSpokenEntity.add("ein");
        } else {
            audioSpokenEntity.add(hours);
        }
        audioSpokenEntity.add("uhr");

        if (minutes != 0) {
            audioSpokenEntity.add(minutes);
        }
    }

    @Override
    protected void speakTimeTTS(int hours, int minutes, @NonNull final TtsStringBuilder ttsStringBuilder,
                                final int talkingFormatType, boolean useDefaultTimeStandard) {

        // in this case we will always consider 24 hours format.
        // every 24 is pronounced as '0'
        if (hours == 24) {
            hours = 0;
        }

        ttsStringBuilder.add("Es ist");
        // Unlike the clip path, hour 1 is not swapped for "ein" here and goes in as the number.
        ttsStringBuilder.add(hours);
        ttsStringBuilder.add("Uhr");

        if (minutes != 0) {
            ttsStringBuilder.add(minutes);
        }

    }

    @Override
    protected void speakTimeElapsed(int hours, final int minutes,
                                    @NonNull final AudioSpokenEntity audioSpokenEntity) {

        // With no hours, only the minutes are spoken. Zero minutes still add "0" and the minute
        // word, because formatEineOrValue writes 0 as a number.
        if (hours == 0) {
            formatEineOrValue(audioSpokenEntity, minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
            audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));
        } else {
            // For 2 hours 5 minutes this adds "2", the hour word for 2, "5", the minute word for
            // 5, and then "vorbei".
            formatEineOrValue(audioSpokenEntity, hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));
            if (minutes != 0) {
                formatEineOrValue(audioSpokenEntity, minutes);
                audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
            }
            // The closing word is picked by the hour count, but both of its forms are equal.
            audioSpokenEntity.add(getQuantityString(ELAPSED, hours));
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours, final int minutes,
                                @NonNull final TtsStringBuilder ttsStringBuilder) {

        if (hours == 0) {
            // Same order as speakTimeElapsed, with text in place of clip names.
            ttsStringBuilder.add(formatEineOrValueTTS(minutes));
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, minutes));
        } else {
            ttsStringBuilder.add(formatEineOrValueTTS(hours));
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));
            if (minutes != 0) {
                ttsStringBuilder.add(formatEineOrValueTTS(minutes));
                ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));
            }
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, hours));
        }
    }

    @Override
    protected void speakTimeLeft(final int hours, final int minutes,
                                 @NonNull final AudioSpokenEntity audioSpokenEntity) {

        if (hours == 0) {
            // "noch" comes first here, while in speakTimeElapsed "vorbei" comes last.
            audioSpokenEntity.add(getQuantityString(LEFT, minutes));
            formatEineOrValue(audioSpokenEntity, minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
        } else {
            // With hours present, the count for "noch" comes from the hours, and minutes follow
            // only when they are non-zero.
            audioSpokenEntity.add(getQuantityString(LEFT, hours));
            formatEineOrValue(audioSpokenEntity, hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));
            if (minutes != 0) {
                formatEineOrValue(audioSpokenEntity, minutes);
                audioSpokenEntity.add(getQuantityString(MINUTES, minutes));
            }
        }
    }

    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, @NonNull final TtsStringBuilder ttsStringBuilder) {
        if (hours == 0) {
            // Mirrors speakTimeLeft in the same order, using the TTS tables.
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, minutes));
            ttsStringBuilder.add(formatEineOrValueTTS(minutes));
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));
        } else {
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, hours));
            ttsStringBuilder.add(formatEineOrValueTTS(hours));
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));
            if (minutes != 0) {
                ttsStringBuilder.add(formatEineOrValueTTS(minutes));
                ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));
            }
        }
    }

    private final void formatEineOrValue(@NonNull final AudioSpokenEntity audioSpokenEntity, int value) {
        // A value of 1 becomes the "eine" clip. Any other value, including 0, is added as a
        // decimal number.
        if (value == 1) {
            audioSpokenEntity.add("eine");
        } else {
            audioSpokenEntity.add(value);
        }
    }

    private final String formatEineOrValueTTS(int value) {
        // Text form of formatEineOrValue, for example 1 gives "eine" and 3 gives "3".
        return value == 1 ? "eine" : String.valueOf(value);
    }
}
