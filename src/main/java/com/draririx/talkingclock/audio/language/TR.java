/*
 * Builds Turkish phrases for the current time, elapsed time and remaining time. Each phrase is
 * built once into an AudioSpokenEntity and once into a TtsStringBuilder. Clock phrases start with
 * a fixed word before the hour, and exactly midnight has its own item. Elapsed and remaining
 * phrases put a label first, then the hour and minute counts with their unit words. Every Plurals
 * table holds the same word in both forms, so getQuantityString returns one spelling whatever the
 * count. The audio labels are underscore-joined, while the TTS labels are spaced and use Turkish
 * letters.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class TR extends LanguageLogic {

    /**
     * Both forms match in each table below, so a count never changes the unit word; the tables
     * still go through the shared getQuantityString path.
     */
    private static final Plurals HOURS  = PluralRules_One.createPlurals("saat", "saat");
    private static final Plurals HOURS_TTS  = PluralRules_One.createPlurals("saat", "saat");
    private static final Plurals MINUTES = PluralRules_One.createPlurals("dakika", "dakika");
    private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("dakika", "dakika");

    private static final Plurals ELAPSED = PluralRules_One.createPlurals("gecen_sure", "gecen_sure");
    private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("geçen süre", "geçen süre");

    private static final Plurals LEFT = PluralRules_One.createPlurals("kalan_sure", "kalan_sure");
    private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("kalan süre", "kalan süre");

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_tr;
    }

    @Override
    public String getLanguagePrefix() {
        return "tr";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("tr", "TR");
    }

    @Override
    protected void speakTime(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity,
            int talkingFormatType, boolean isDefaultTimeUsed) {
        // On the audio path the opening word comes before any number.
        audioSpokenEntity.add("saat");
        // Only exactly 00:00 takes the "0000" item. For example, 0:30 goes the other way and gives
        // 0 then 30.
        if (hours_ == 0 && minutes_ == 0) {
            audioSpokenEntity.add("0000");
        } else {
            audioSpokenEntity.add(hours_);
            // On the hour the minute part is dropped, so 9:00 gives only the opening word and 9.
            if (minutes_ != 0) {
                audioSpokenEntity.add(minutes_);
            }
        }
    }

    @Override
    protected void speakTimeTTS(int hours_, int minutes_, TtsStringBuilder ttsStringBuilder,
            int talkingFormatType, boolean isDefaultTimeUsed) {
        // The TTS opening word is capitalized, unlike the audio one, and midnight is spoken as
        // words instead of a number.
        ttsStringBuilder.add("Saat");
        if (hours_ == 0 && minutes_ == 0) {
            ttsStringBuilder.add("gece yarısı");
        } else {
            ttsStringBuilder.add(hours_);
            if (minutes_ != 0) {
                // Minutes reach addTimeMinutes only when nonzero, matching the audio branch.
                ttsStringBuilder.addTimeMinutes(minutes_);
            }
        }
    }

    @Override
    protected void speakTimeElapsed(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity) {
        // Under an hour only minutes follow the label, and the label is looked up by the minute
        // count. Hours 0 and minutes 0 give the label, 0 and the minute word.
        if (hours_ == 0) {
            audioSpokenEntity.add(getQuantityString(ELAPSED, minutes_));
            audioSpokenEntity.add(minutes_);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes_));
        } else {
            // With hours, the label is looked up by the hour count, followed by hours and unit,
            // then minutes only when nonzero. For example, 2:00 gives label, 2, hour word.
            audioSpokenEntity.add(getQuantityString(ELAPSED, hours_));
            audioSpokenEntity.add(hours_);
            audioSpokenEntity.add(getQuantityString(HOURS, hours_));
            if (minutes_ != 0) {
                audioSpokenEntity.add(minutes_);
                audioSpokenEntity.add(getQuantityString(MINUTES, minutes_));
            }
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours_, int minutes_,
            TtsStringBuilder ttsStringBuilder) {
        // Same order as speakTimeElapsed but with the TTS tables. The minutes go through plain add
        // here, not addTimeMinutes.
        if (hours_ == 0) {
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, minutes_));
            ttsStringBuilder.add(minutes_);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes_));
        } else {
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, hours_));
            ttsStringBuilder.add(hours_);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours_));
            if (minutes_ != 0) {
                ttsStringBuilder.add(minutes_);
                ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes_));
            }
        }
    }

    @Override
    protected void speakTimeLeft(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity) {
        // Counterpart of speakTimeElapsed for remaining time, with LEFT in place of ELAPSED and
        // the same branch on hours_.
        if (hours_ == 0) {
            audioSpokenEntity.add(getQuantityString(LEFT, minutes_));
            audioSpokenEntity.add(minutes_);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes_));
        } else {
            audioSpokenEntity.add(getQuantityString(LEFT, hours_));
            audioSpokenEntity.add(hours_);
            audioSpokenEntity.add(getQuantityString(HOURS, hours_));
            if (minutes_ != 0) {
                audioSpokenEntity.add(minutes_);
                audioSpokenEntity.add(getQuantityString(MINUTES, minutes_));
            }
        }
    }

    @Override
    protected void speakTimeLeftTTS(int hours_, int minutes_, TtsStringBuilder ttsStringBuilder) {
        // TTS counterpart of speakTimeLeft, with the same branches and with minutes added as plain
        // numbers.
        if (hours_ == 0) {
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, minutes_));
            ttsStringBuilder.add(minutes_);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes_));
        } else {
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, hours_));
            ttsStringBuilder.add(hours_);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours_));
            if (minutes_ != 0) {
                ttsStringBuilder.add(minutes_);
                ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes_));
            }
        }
    }
}
