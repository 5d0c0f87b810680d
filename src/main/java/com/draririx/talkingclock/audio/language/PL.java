/*
 * Builds Polish phrases for the current time, for elapsed time and for time left, each once as
 * audio keys for an AudioSpokenEntity and once as text for a TtsStringBuilder. Counted nouns and
 * the leading verbs come from three-form Plurals sets built by PluralRules_Polish, and
 * getQuantityString picks one form from a count. The audio sets spell the verbs without Polish
 * diacritics, while the _TTS sets carry them. Before numbers in duration phrases are sent to TTS,
 * they pass through formatHoursOrMinutesLeftTTS, which swaps in word forms for one and two. The
 * clock methods speak hour 0 as 24.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_Polish;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class PL extends LanguageLogic {

    private static final Plurals HOURS = PluralRules_Polish.createPlurals(
            "godzina",
            "godziny",
            "godzin");

    private static final Plurals HOURS_TTS = PluralRules_Polish.createPlurals(
            "godzina",
            "godziny",
            "godzin");

    private static final Plurals MINUTES = PluralRules_Polish.createPlurals(
            "minuta",
            "minuty",
            "minut");

    private static final Plurals MINUTES_TTS = PluralRules_Polish.createPlurals(
            "minuta",
            "minuty",
            "minut");

    /**
     * These are the audio spellings without diacritics. ELAPSED_TTS below holds the same three
     * words with diacritics for text sent to the speech engine, and LEFT and LEFT_TTS pair up the
     * same way.
     */
    private static final Plurals ELAPSED = PluralRules_Polish.createPlurals(
            "minela",
            "minely",
            "minelo");
    private static final Plurals ELAPSED_TTS = PluralRules_Polish.createPlurals(
            "minęła",
            "minęły",
            "minęło");
    private static final Plurals LEFT = PluralRules_Polish.createPlurals(
            "pozostala",
            "pozostaly",
            "pozostalo");

    private static final Plurals LEFT_TTS = PluralRules_Polish.createPlurals(
            "pozostała",
            "pozostały",
            "pozostało");
    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_pl;
    }

    @Override
    public String getLanguagePrefix() {
        return "pl";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("pl", "PL");
    }

    @Override
    protected void speakTime(int hours, int minutes, AudioSpokenEntity audioSpokenEntity, int talkingFormatType, boolean useDefaultTimeStandard) {
        if (hours == 0) {
            hours = 24;
        }

        // talkingFormatType picks the opening word: 1 gives godzina, 2 gives jest and 3 gives
        // jest_godzina. Any other value adds no opening and goes straight to the hour.
        if (talkingFormatType == 1) {
            audioSpokenEntity.add("godzina");// godzina
        } else if (talkingFormatType == 2) {
            // '...jest 10, 5 minut' - it is 10, 5 minutes
            audioSpokenEntity.add("jest");// jest
        } else if (talkingFormatType == 3) {
            audioSpokenEntity.add("jest_godzina");// jest godzina
        }

        // The hour is played from a key made of the number plus h, so 7 gives 7h and midnight
        // gives 24h.
        audioSpokenEntity.add(hours + "h");// 7h

        // Zero minutes adds nothing after the hour, so 7:00 ends at 7h.
        if (minutes != 0) {
            // 1 and x2 (except 12) minutes use their own recordings
            if (minutes == 1 || (minutes % 10 == 2 && minutes != 12)) {
                // Matching minutes get a key with a p suffix: 1, 2, 22, 32, 42 and 52 become 1p,
                // 2p, 22p and so on. 12 has 12 % 10 equal to 2 but is excluded, so it is added as
                // a plain number, as are values like 5 or 45.
                audioSpokenEntity.add(minutes + "p");
            } else {
                audioSpokenEntity.add(minutes);
            }
        }
    }

    @Override
    protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder, int talkingFormatType, boolean useDefaultTimeStandard) {
        if (hours == 0) {
            hours = 24;
        }
        if (talkingFormatType == 1) {
            ttsStringBuilder.add("Godzina");// godzina
        } else if (talkingFormatType == 2) {
            // '...jest 10, 5 minut' - it is 10, 5 minutes
            ttsStringBuilder.add("Jest");// jest
        } else if (talkingFormatType == 3) {// jest godzina
            ttsStringBuilder.add("Jest godzina");
        }
        // Only the hour number is added here. Minutes, including zero, are passed unchanged to
        // addTimeMinutes.
        ttsStringBuilder.add(hours);

        ttsStringBuilder.addTimeMinutes(minutes);
    }

    @Override
    protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity audioSpokenEntity) {
        // The verb form follows the first count spoken: minutes when hours are zero, hours
        // otherwise. So for 2h 47m, ELAPSED is picked with 2, while 47 only selects the MINUTES
        // form.
        if (hours == 0) {
            // Minela minuta/Minely 3 minuty/Minelo 5 minut
            audioSpokenEntity.add(getQuantityString(ELAPSED, minutes));// 'Minela / Minely / Minelo'
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuta / minuty / minut

        } else {
            audioSpokenEntity.add(getQuantityString(ELAPSED, hours));// 'Minela / Minely / Minelo'

            //2h 47min
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));// godzina / godziny / godzin

            if (minutes != 0) {
                audioSpokenEntity.add(minutes);
                audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuty / minuta / minut
            }
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder) {
        if (hours == 0) {
            // Minela minuta/Minely 3 minuty/Minelo 5 minut
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, minutes));// 'Minela / Minely / Minelo'
            // Counts are routed through formatHoursOrMinutesLeftTTS, so 1, 2 and numbers ending in
            // 2 are read as words rather than digits.
            ttsStringBuilder.add(formatHoursOrMinutesLeftTTS(minutes));
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuta / minuty / minut

        } else {
            ttsStringBuilder.add(getQuantityString(ELAPSED_TTS, hours));// 'Minela / Minely / Minelo'


            //2h 47min
            ttsStringBuilder.add(formatHoursOrMinutesLeftTTS(hours));
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// godzina / godziny / godzin

            if (minutes != 0) {
                ttsStringBuilder.add(formatHoursOrMinutesLeftTTS(minutes));
                ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuty / minuta / minut
            }
        }
    }

    @Override
    protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity audioSpokenEntity) {
        // The layout matches speakTimeElapsed with LEFT in place of ELAPSED. With hours zero, 5
        // minutes gives LEFT(5), 5, MINUTES(5). For 3h 0m the minutes part is dropped.
        if (hours == 0) {
            // Pozostała minuta / Pozostały 3 minuty /Pozostało 5 minut (1, 2, 5)
            audioSpokenEntity.add(getQuantityString(LEFT, minutes));// Pozostała
            // 1, 3, 5
            audioSpokenEntity.add(minutes);
            audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuta / minuty / minut

        } else {
            // Pozostała 2 godziny / Pozostały 3 godziny /Pozostało 5 godzin (1, 2 - 4, 5 - 23)
            audioSpokenEntity.add(getQuantityString(LEFT, hours));// option 'Pozostało/ Pozostały / Pozostala '
            audioSpokenEntity.add(hours);
            audioSpokenEntity.add(getQuantityString(HOURS, hours));// godzina/godziny/godzin

            if (minutes != 0) {
                audioSpokenEntity.add(minutes);
                audioSpokenEntity.add(getQuantityString(MINUTES, minutes));// minuty / minuta / minut
            }
        }
    }

    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder) {
        if (hours == 0) {
            // Pozostała minuta / Pozostały 3 minuty /Pozostało 5 minut (1, 2, 5)
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, minutes));// Pozostała
            // 1, 3, 5
            ttsStringBuilder.add(formatHoursOrMinutesLeftTTS(minutes));
            ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuta / minuty / minut

        } else {
            // Pozostała 2 godziny / Pozostały 3 godziny /Pozostało 5 godzin (1, 2 - 4, 5 - 23)
            ttsStringBuilder.add(getQuantityString(LEFT_TTS, hours));// option 'Pozostało/ Pozostały / Pozostala '
            ttsStringBuilder.add(formatHoursOrMinutesLeftTTS(hours));
            ttsStringBuilder.add(getQuantityString(HOURS_TTS, hours));// godzina/godziny/godzin

            if (minutes != 0) {
                ttsStringBuilder.add(formatHoursOrMinutesLeftTTS(minutes));
                ttsStringBuilder.add(getQuantityString(MINUTES_TTS, minutes));// minuty / minuta / minut
            }
        }
    }

    /**
     * Formats TTS string value in case of hours and minutes
     */
    private final String formatHoursOrMinutesLeftTTS(int number) {
        // Takes a count and returns the text the TTS engine reads for it.
        String string = null;

        // 1 and 2 are checked first so that 2 never reaches the tens split below, which would turn
        // it into 0 dwie.
        if (number == 1) {
            string = "jedna";
        } else if (number == 2) {
            string = "dwie";
        } else {
            // numbers ending in 2 (except 12) are spoken with the feminine "dwie"
            int tensNumber = 0;
            final int onesNumber = number % 10;
            // The ones digit is split off when it is 2: 22 gives tensNumber 20 and the text 20
            // dwie, and 52 gives 50 dwie. 12, and any number whose last digit is not 2 such as 15,
            // comes back as plain digits.
            if (onesNumber == 2 && number != 12) {
                tensNumber = number - onesNumber;
                string = String.valueOf(tensNumber) + " dwie";
            } else {
                string = String.valueOf(number);
            }
        }

        return string;
    }
}
