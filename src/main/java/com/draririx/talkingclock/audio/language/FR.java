/*
 * Builds French phrases for the current time, elapsed time and remaining time, both as
 * AudioSpokenEntity entries and as TtsStringBuilder text. Unit words and participles are chosen
 * from Plurals pairs built with the French rule, keyed by the count they follow. For elapsed time
 * the participle comes after the counts, while for remaining time the LEFT phrase comes first.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_French;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class FR extends LanguageLogic {

	private static final Plurals HOURS = PluralRules_French.createPlurals("heure", "heures");
	private static final Plurals HOURS_TTS = PluralRules_French.createPlurals("heure", "heures");

	private static final Plurals MINUTES = PluralRules_French.createPlurals("minute", "minute");
	private static final Plurals MINUTES_TTS = PluralRules_French.createPlurals("minute", "minute");

	private static final Plurals ELAPSED = PluralRules_French.createPlurals("passee", "passee");
	private static final Plurals ELAPSED_TTS = PluralRules_French.createPlurals("passée", "passée");

	private static final Plurals LEFT = PluralRules_French.createPlurals("il_reste", "il_reste");
	private static final Plurals LEFT_TTS = PluralRules_French.createPlurals("Il reste", "Il reste");


	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_fr;
	}

	@Override
	public String getLanguagePrefix() {
		return "fr";
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("fr", "FR");
	}

	@Override
	protected void speakTime(int hours, int minutes, AudioSpokenEntity ase, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		// Hour 0 is spoken as 24, and that value also selects the hour word form.
		if(hours == 0){
			hours = 24;
		}

		ase.add("il_est");

		ase.add(hours);
		ase.add(getQuantityString(HOURS, hours));

		// Minutes are added as a bare number after the hour word, with no minute word; a zero
		// minute adds nothing.
		if (minutes != 0) {
			ase.add(minutes);
		}
	}

	@Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder tsb, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		if(hours == 0){
			hours = 24;
		}

		tsb.add("Il est");

		tsb.add(hours);
		tsb.add(getQuantityString(HOURS_TTS, hours));

		if (minutes != 0) {
			tsb.add(minutes);
		}
	}

	@Override
	protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity ase) {
		// With no minutes the hours are spoken even when zero, and the participle agrees with the
		// hours.
		if (minutes == 0) {
			ase.add(hours);
			ase.add(getQuantityString(HOURS, hours));
			ase.add(getQuantityString(ELAPSED, hours));
		} else {
			// Otherwise hours appear only when non-zero, and the participle agrees with the
			// minutes. Example: 0 h 10 min adds 10, the minute word for 10 and the participle form
			// for 10.
			if (hours != 0) {
				ase.add(hours);
				ase.add(getQuantityString(HOURS, hours));
			}

			ase.add(minutes);
			ase.add(getQuantityString(MINUTES, minutes));
			ase.add(getQuantityString(ELAPSED, minutes));
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder tsb) {
		// Mirrors speakTimeElapsed with the _TTS text forms, so both outputs keep the same word
		// order.
		if (minutes == 0) {
			tsb.add(hours);
			tsb.add(getQuantityString(HOURS_TTS, hours));
			tsb.add(getQuantityString(ELAPSED_TTS, hours));
		} else {
			if (hours != 0) {
				tsb.add(hours);
				tsb.add(getQuantityString(HOURS_TTS, hours));
			}

			tsb.add(minutes);
			tsb.add(getQuantityString(MINUTES_TTS, minutes));
			tsb.add(getQuantityString(ELAPSED_TTS, minutes));
		}
	}

	@Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity ase) {
		// Under one hour only minutes follow the LEFT phrase, which agrees with them; otherwise
		// the phrase agrees with the hours, and minutes are appended only when non-zero.
		if (hours == 0) {
			ase.add(getQuantityString(LEFT, minutes));
			ase.add(minutes);
			ase.add(getQuantityString(MINUTES, minutes));
		} else {
			ase.add(getQuantityString(LEFT, hours));

			ase.add(hours);
			ase.add(getQuantityString(HOURS, hours));

			if (minutes != 0) {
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

			tsb.add(hours);
			tsb.add(getQuantityString(HOURS_TTS, hours));

			if (minutes != 0) {
				tsb.add(minutes);
				tsb.add(getQuantityString(MINUTES_TTS, minutes));
			}
		}
	}
}
