/*
 * Builds Spanish phrases for the current time, elapsed time and remaining time, each in two forms:
 * a sequence of entries added to an AudioSpokenEntity and a text added to a TtsStringBuilder. Each
 * verb or unit word comes from a Plurals pair that getQuantityString picks with the hour or minute
 * count, so the word agrees with that count. The class holds only static constants, so instances
 * share no mutable state.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class ES extends LanguageLogic {
	/**
	 * Constants come in pairs, and each holds a singular and a plural form: the plain one feeds
	 * the AudioSpokenEntity methods and the _TTS one feeds the TtsStringBuilder methods.
	 */
	private static final Plurals IT_IS = PluralRules_One.createPlurals("es_la", "son_las");
	private static final Plurals IT_IS_TTS = PluralRules_One.createPlurals("Es la", "Son las");

	private static final Plurals HOURS = PluralRules_One.createPlurals("hora", "horas");
	private static final Plurals HOURS_TTS = PluralRules_One.createPlurals("hora", "horas");

	private static final Plurals MINUTES = PluralRules_One.createPlurals("minuto", "minutos");
	private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("minuto", "minutos");

	private static final Plurals ELAPSED = PluralRules_One.createPlurals("ha_pasado", "han_pasado");
	private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("ha pasado", "han pasado");

	private static final Plurals LEFT = PluralRules_One.createPlurals("queda", "quedan");
	private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("queda", "quedan");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_es;
	}

	@Override
	public String getLanguagePrefix() {
		return "es";
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("es", "ES");
	}
	@Override
	protected void speakTime(int hours, int minutes, AudioSpokenEntity ase, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		// Hour 0 is spoken as 24, so both the verb form and the number use 24 rather than 0.
		if(hours == 0){
			hours = 24;
		}

		ase.add(getQuantityString(IT_IS, hours));
		// For 1 and 21 the entry is the number with "a" appended, e.g. "1a" or "21a", instead of
		// the plain number; every other hour adds the number itself.
		if (hours == 1 || hours == 21) {
			ase.add(hours + "a");
		} else {
			ase.add(hours);
		}

		// A whole hour ends after the hour; otherwise "y" and the minute count follow.
		if (minutes != 0) {
			ase.add("y");
			ase.add(minutes);
		}
	}

	@Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder tsb, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		if(hours == 0){
			hours = 24;
		}

		// The verb form agrees with the remapped hour, and minutes, zero included, are passed to
		// addTimeMinutes without a check here.
		tsb.add(getQuantityString(IT_IS_TTS, hours));
		tsb.add(hours);
		tsb.addTimeMinutes(minutes);
	}

	@Override
	protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity ase) {
		// Under one hour only minutes are spoken and the verb agrees with them; when both counts
		// are zero this still speaks a count of 0 minutes.
		if (hours == 0) {
			ase.add(getQuantityString(ELAPSED, minutes));
			ase.add(minutes);
			ase.add(getQuantityString(MINUTES, minutes));
		} else {
			// Otherwise the verb agrees with the hours. Example: 1 h 5 min adds the verb form for
			// 1, "1a", the hour word for 1, "y", 5 and the minute word for 5.
			ase.add(getQuantityString(ELAPSED, hours));
			if (hours == 1) {
				ase.add(hours + "a");
			} else {
				ase.add(hours);
			}
			ase.add(getQuantityString(HOURS, hours));
			if (minutes != 0) {
				ase.add("y");
				ase.add(minutes);
				ase.add(getQuantityString(MINUTES, minutes));
			}
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder tsb) {
		if (hours == 0) {
			tsb.add(getQuantityString(ELAPSED_TTS, minutes));
			tsb.add(minutes);
			tsb.add(getQuantityString(MINUTES_TTS, minutes));
		} else {
			tsb.add(getQuantityString(ELAPSED_TTS, hours));
			// The TTS text writes one hour as the word "una" where the audio path uses the "1a"
			// entry.
			if (hours == 1) {
				tsb.add("una");
			} else {
				tsb.add(hours);
			}
			tsb.add(getQuantityString(HOURS_TTS, hours));
			if (minutes != 0) {
				tsb.add("y");
				tsb.add(minutes);
				tsb.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

	@Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity ase) {
		// Same layout as speakTimeElapsed with the LEFT forms: under one hour only minutes,
		// otherwise hours with an optional "y" and minutes.
		if (hours == 0) {
			ase.add(getQuantityString(LEFT, minutes));
			ase.add(minutes);
			ase.add(getQuantityString(MINUTES, minutes));
		} else {
			ase.add(getQuantityString(LEFT, hours));
			if (hours == 1) {
				ase.add(hours + "a");
			} else {
				ase.add(hours);
			}
			ase.add(getQuantityString(HOURS, hours));
			if (minutes != 0) {
				ase.add("y");
				ase.add(minutes);
				ase.add(getQuantityString(MINUTES, minutes));
			}
		}
	}


	@Override
	protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder tsb) {
		if (hours == 0) {
			tsb.add(getQuantityString(LEFT_TTS, minutes));
			tsb.add(minutes);
			tsb.add(getQuantityString(MINUTES_TTS, minutes));
		} else {
			tsb.add(getQuantityString(LEFT_TTS, hours));
			if (hours == 1) {
				tsb.add("una");
			} else {
				tsb.add(hours);
			}
			tsb.add(getQuantityString(HOURS_TTS, hours));
			if (minutes != 0) {
				tsb.add("y");
				tsb.add(minutes);
				tsb.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}

}
