/*
 * Builds Portuguese phrases for the current time, for elapsed time and for time left, once as
 * audio keys for an AudioSpokenEntity and once as text for a TtsStringBuilder. Each audio method
 * has a TTS twin with the same branches that reads the _TTS Plurals sets instead, and those sets
 * hold the same words as the audio sets. Hours and minutes are joined with e, and each count is
 * followed by the form getQuantityString picks for that count. PT_BR inherits all of this phrasing
 * and changes only the language name, prefix and locale.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class PT extends LanguageLogic {

    /**
     * These are two-form sets from PluralRules_One. Each getQuantityString call passes the number
     * spoken just before the noun, so hours and minutes can take different forms in one phrase.
     */
    private static final Plurals HOURS = PluralRules_One.createPlurals(
            "hora",
            "horas");
    private static final Plurals HOURS_TTS = PluralRules_One.createPlurals(
            "hora",
            "horas");

    private static final Plurals MINUTES = PluralRules_One.createPlurals(
            "minuto",
            "minutos");

    private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals(
            "minuto",
            "minutos");

    private static final Plurals ELAPSED = PluralRules_One.createPlurals(
            "passar",
            "passares");
    private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals(
            "passar",
            "passares");

    private static final Plurals LEFT = PluralRules_One.createPlurals(
            "restante",
            "restantes");

    private static final Plurals LEFT_TTS = PluralRules_One.createPlurals(
            "restante",
            "restantes");

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_pt;
    }

    @Override
    public String getLanguagePrefix() {
        return "pt";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("pt", "PT");
    }

    @Override
    protected void speakTime(int hours, int minutes, AudioSpokenEntity audioSpokenEntity, int talkingFormatType, boolean useDefaultTimeStandard) {
        // Hour 0 becomes 24, so 0:37 is spoken as 24, the HOURS form for 24, e, 37, then the
        // MINUTES form for 37.
        if (hours == 0) {
            hours = 24;
        }

        // 7:37 - 7 horas e 37 minutos
        audioSpokenEntity.add(hours);
        audioSpokenEntity.add(getQuantityString(HOURS, hours));// hora / horas

        // A full hour stops after the hour noun, with no e and no minutes.
        if (minutes != 0) {
            audioSpokenEntity.add("e");// e
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuto / minutos
        }
    }

    /**
     * The words are the same as in speakTime but are sent as text, with the nouns taken from
     * HOURS_TTS and MINUTES_TTS.
     */
    @Override
    protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder, int talkingFormatType, boolean useDefaultTimeStandard) {
        if (hours == 0) {
            hours = 24;
        }

        // 7:37 - 7 horas e 37 minutos
        ttsStringBuilder.add(hours);
        ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// hora / horas

        if (minutes != 0) {
            ttsStringBuilder.add("e");// e
            ttsStringBuilder.add(minutes);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuto / minutos
        }
    }

    @Override
    protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity audioSpokenEntity) {
        // Zero minutes keeps only the hours part, and ELAPSED then agrees with the hour count.
        // With both values zero it still speaks 0 and the hour noun.
        if (minutes == 0) {
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));// hora / horas
            audioSpokenEntity.add(getQuantityString(ELAPSED, hours));// passar / passares
        } else {
            // Zero hours are dropped together with their e, so 0h 12m gives 12, MINUTES(12),
            // ELAPSED(12). 3h 12m puts 3, HOURS(3), e in front of that.
            if (hours != 0) {
                audioSpokenEntity.add(hours);
                audioSpokenEntity.add(getQuantityString(HOURS, hours));// hora / horas
                audioSpokenEntity.add("e");
            }
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuto / minutos
            audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));// passar / passares

        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder) {
        if (minutes == 0) {
            ttsStringBuilder.add(hours);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// hora / horas
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, hours));// passar / passares
        } else {
            if (hours != 0) {
                ttsStringBuilder.add(hours);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// hora / horas
                ttsStringBuilder.add("e");
            }
            ttsStringBuilder.add(minutes);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuto / minutos
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, minutes));// passar / passares

        }
    }

    /**
     * The branch layout matches speakTimeElapsed with LEFT in place of ELAPSED, and no lead word
     * comes before the counts.
     */
    @Override
    protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity audioSpokenEntity) {
        if (minutes == 0) {
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));// hora / horas
            audioSpokenEntity.add(getQuantityString(LEFT, hours));// restante/restantes
        } else {
            if (hours != 0) {
                audioSpokenEntity.add(hours);
                audioSpokenEntity.add(getQuantityString(HOURS, hours));// hora / horas
                audioSpokenEntity.add("e");
            }
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuto / minutos
            audioSpokenEntity.add(getQuantityString(LEFT, minutes));// restante/restantes
        }
    }

    /**
     * Text twin of speakTimeLeft, using the _TTS sets.
     */
    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder) {
        if (minutes == 0) {
            ttsStringBuilder.add(hours);
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// hora / horas
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, hours));// restante/restantes
        } else {
            if (hours != 0) {
                ttsStringBuilder.add(hours);
                ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// hora / horas
                ttsStringBuilder.add("e");
            }
            ttsStringBuilder.add(minutes);
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuto / minutos
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, minutes));// restante/restantes
        }
    }
}
