/*
 * Builds Swedish phrases for the current time, elapsed time and remaining time. Each phrase is
 * built once into an AudioSpokenEntity and once into a TtsStringBuilder, following the same steps.
 * Clock times are spoken as the hour number plus the minutes, with hour 0 turned into 24. Elapsed
 * and remaining phrases put the counts first and the closing word last, and join hours and minutes
 * with "och". Count-dependent words come from two-form Plurals tables: the audio tables use
 * underscore-joined spellings without accents, while the TTS tables use spaced words with å.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class SV extends LanguageLogic {

    private static final Plurals HOURS  = PluralRules_One.createPlurals(
            "timme",
            "timmar"
    );
    private static final Plurals HOURS_TTS  = PluralRules_One.createPlurals("timme", "timmar");

    private static final Plurals MINUTES = PluralRules_One.createPlurals(
            "minut",
            "minuter"
    );
    private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("minut", "minuter");

    /**
     * Both forms are the same, so the count passed to getQuantityString never changes this word.
     * LEFT below works the same way.
     */
    private static final Plurals ELAPSED = PluralRules_One.createPlurals(
            "har_gatt",
            "har_gatt"
    );
    private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("har gått", "har gått");

    private static final Plurals LEFT = PluralRules_One.createPlurals(
            "aterstar",
            "aterstar"
    );
    private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("återstår", "återstår");

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_sv;
    }

    @Override
    public String getLanguagePrefix() {
        return "sv";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("sv", "SE");
    }

    @Override
    protected void speakTime(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity,
            int talkingFormatType, boolean isDefaultTimeUsed) {
        // Hour 0 is spoken as 24, and other hours pass through unchanged, so 13 stays 13.
        audioSpokenEntity.add(
                hours_ == 0 ? 24 : hours_
        );
        // On the hour nothing follows the hour number. Otherwise "och" and the minute number
        // follow, so 7:05 gives 7, och, 5.
        if (minutes_ != 0) {
            audioSpokenEntity.add("och");
            audioSpokenEntity.add(minutes_);
        }
    }

    @Override
    protected void speakTimeTTS(int hours_, int minutes_, TtsStringBuilder ttsStringBuilder,
            int talkingFormatType, boolean isDefaultTimeUsed) {
        ttsStringBuilder.add(
                hours_ == 0 ? 24 : hours_
        );
        // Unlike the audio path there is no zero check here, so addTimeMinutes also receives 0 on
        // the hour.
        ttsStringBuilder.addTimeMinutes(minutes_);
    }

    @Override
    protected void speakTimeElapsed(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity) {
        // For whole hours the phrase is hour count, hour word, then the elapsed word chosen by the
        // hour count. Hours 0 and minutes 0 also land here and give a count of 0 with its hour
        // word.
        if (minutes_ == 0) {
            audioSpokenEntity.add(hours_);
            audioSpokenEntity.add(getQuantityString(HOURS, hours_));
            audioSpokenEntity.add(getQuantityString(ELAPSED, hours_));
        } else {
            // The hour part and its "och" are left out when under an hour. So 0:15 gives 15,
            // minute word, elapsed word, while 1:15 puts 1, hour word, och in front.
            if (hours_ != 0) {
                audioSpokenEntity.add(hours_);
                audioSpokenEntity.add(getQuantityString(HOURS, hours_));
                audioSpokenEntity.add("och");
            }
            audioSpokenEntity.add(minutes_);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes_));
            // Once minutes are present, the closing word is chosen by the minute count rather than
            // the hour count.
            audioSpokenEntity.add(getQuantityString(ELAPSED, minutes_));
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours_, int minutes_,
            TtsStringBuilder ttsStringBuilder) {
        if (minutes_ == 0) {
            ttsStringBuilder.add(hours_);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours_));
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, hours_));
        } else {
            if (hours_ != 0) {
                ttsStringBuilder.add(hours_);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours_));
                ttsStringBuilder.add("och");
            }
            ttsStringBuilder.add(minutes_);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes_));
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, minutes_));
        }
    }

    @Override
    protected void speakTimeLeft(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity) {
        // Same structure as speakTimeElapsed, with the remaining-time word at the end.
        if (minutes_ == 0) {
            audioSpokenEntity.add(hours_);
            audioSpokenEntity.add(getQuantityString(HOURS, hours_));
            audioSpokenEntity.add(getQuantityString(LEFT, hours_));
        } else {
            if (hours_ != 0) {
                audioSpokenEntity.add(hours_);
                audioSpokenEntity.add(getQuantityString(HOURS, hours_));
                audioSpokenEntity.add("och");
            }
            audioSpokenEntity.add(minutes_);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes_));
            audioSpokenEntity.add(getQuantityString(LEFT, minutes_));
        }
    }

    @Override
    protected void speakTimeLeftTTS(int hours_, int minutes_, TtsStringBuilder ttsStringBuilder) {
        // Mirrors speakTimeLeft, using the TTS tables and the same "och" join.
        if (minutes_ == 0) {
            ttsStringBuilder.add(hours_);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours_));
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, hours_));
        } else {
            if (hours_ != 0) {
                ttsStringBuilder.add(hours_);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours_));
                ttsStringBuilder.add("och");
            }
            ttsStringBuilder.add(minutes_);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes_));
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, minutes_));
        }
    }
}
