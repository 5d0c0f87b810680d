/*
 * Builds Dutch phrases for the current time, for elapsed time and for time left, each in two
 * forms: keys added to an AudioSpokenEntity, and words added to a TtsStringBuilder. Each audio
 * method has a TTS twin with the same branches, which differs only in its literal text and in
 * reading the _TTS plural sets. Counted nouns come from the Plurals constants through
 * getQuantityString, which is given the number spoken just before the noun. The clock methods
 * speak hour 0 as 24, and the duration methods speak hours as given.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class NL extends LanguageLogic {

    /**
     * Each audio set has a _TTS twin with the same words. Audio methods read only the plain sets
     * and TTS methods read only the _TTS sets, so editing one set leaves the other side's output
     * unchanged.
     */
    private static final Plurals HOURS = PluralRules_One.createPlurals(
            "uur",
            "uur");

    private static final Plurals HOURS_TTS = PluralRules_One.createPlurals(
            "uur",
            "uur");

    private static final Plurals MINUTES = PluralRules_One.createPlurals(
            "minuut",
            "minuten");

    private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals(
            "minuut",
            "minuten");

    /**
     * Both forms are the same word, so getQuantityString yields verstreken whatever count is
     * passed. The same holds for HOURS with uur and for LEFT with resterend.
     */
    private static final Plurals ELAPSED = PluralRules_One.createPlurals(
            "verstreken",
            "verstreken");

    private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals(
            "verstreken",
            "verstreken");

    private static final Plurals LEFT = PluralRules_One.createPlurals(
            "resterend",
            "resterend");

    private static final Plurals LEFT_TTS = PluralRules_One.createPlurals(
            "resterend",
            "resterend");


    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_nl;
    }

    @Override
    public String getLanguagePrefix() {
        return "nl";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("nl", "NL");
    }

    /**
     * In case of minutes passed on the hour (like 7:25), the minutes are spoken first, then 'over' and the hour.
     * example: 'Het is 25 over 7'
     * In case of a full hour e.g: 7:00 it is 'Het is 7 uur'
     */
    @Override
    protected void speakTime(int hours, int minutes, AudioSpokenEntity audioSpokenEntity, int talkingFormatType, boolean useDefaultTimeStandard) {
        // Hour 0 becomes 24 before anything is spoken, so 0:10 comes out as het_is, 10, over, 24,
        // and 0:00 as het_is, 24, uur.
        if (hours == 0) {
            hours = 24;
        }
        audioSpokenEntity.add("het_is");// it is - Het is
        if (minutes != 0) {
            audioSpokenEntity.add(minutes);// 25
            audioSpokenEntity.add("over");// over
            audioSpokenEntity.add(hours);// 7
        } else {
            audioSpokenEntity.add(hours);// 7
            audioSpokenEntity.add(getQuantityString(HOURS, hours));// uur
        }
    }

    @Override
    protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder, int talkingFormatType, boolean useDefaultTimeStandard) {
        if (hours == 0) {
            hours = 24;
        }
        // This is written sentence text for the speech engine, where speakTime adds the het_is key
        // instead.
        ttsStringBuilder.add("Het is");// it is - Het is
        if (minutes != 0) {
            ttsStringBuilder.add(minutes);// 25
            ttsStringBuilder.add("over");// over
            ttsStringBuilder.add(hours);// 7
        } else {
            ttsStringBuilder.add(hours);// 7
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// uur
        }
    }

    @Override
    protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity audioSpokenEntity) {
        // A whole number of hours is spoken with no minutes part. Hours is not checked here, so 0h
        // 0m still gives 0, uur, verstreken.
        if (minutes == 0) {
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));// uur
            audioSpokenEntity.add(getQuantityString(ELAPSED, hours));
        } else {
            // Hours are left out when zero, so 0h 5m gives 5, then the MINUTES form for 5, then
            // verstreken. 1h 5m puts 1, uur, en in front of that.
            if (hours != 0) {
                audioSpokenEntity.add(hours);
                audioSpokenEntity.add(getQuantityString(HOURS, hours));// uur
                audioSpokenEntity.add("en");
            }
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuten/minuut
            audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder) {
        // Word for word this matches speakTimeElapsed, except that the nouns come from the _TTS
        // sets.
        if (minutes == 0) {
            ttsStringBuilder.add(hours);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// uur
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, hours));
        } else {
            if (hours != 0) {
                ttsStringBuilder.add(hours);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// uur
                ttsStringBuilder.add("en");
            }
            ttsStringBuilder.add(minutes);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuten/minuut
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, minutes));
        }
    }

    @Override
    protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity audioSpokenEntity) {
        // Nog is added before either branch, so it leads every time-left phrase. The rest follows
        // speakTimeElapsed with LEFT in place of ELAPSED, so 2h 0m gives nog, 2, uur, resterend.
        audioSpokenEntity.add("nog");// Still - Nog
        if (minutes == 0) {
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));// uur
            audioSpokenEntity.add(getQuantityString(LEFT, hours));
        } else {
            if (hours != 0) {
                audioSpokenEntity.add(hours);
                audioSpokenEntity.add(getQuantityString(HOURS, hours));// uur
                audioSpokenEntity.add("en");// and - en
            }
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuten/minuut
            audioSpokenEntity.add(getQuantityString(LEFT, minutes));
        }
    }

    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder) {
        // Capitalised Nog is the written TTS counterpart of the nog key in speakTimeLeft.
        ttsStringBuilder.add("Nog");// Still - Nog
        if (minutes == 0) {
            ttsStringBuilder.add(hours);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// uur
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, hours));
        } else {
            if (hours != 0) {
                ttsStringBuilder.add(hours);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// uur
                ttsStringBuilder.add("en");// and - en
            }
            ttsStringBuilder.add(minutes);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuten/minuut
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, minutes));
        }
    }
}
