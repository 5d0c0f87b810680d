/*
 * Builds Italian phrases for the current time, elapsed time and remaining time, once as
 * AudioSpokenEntity entries and once as TtsStringBuilder text in the same order. Hour words are
 * added directly, while minute words and the closing participles come from Plurals pairs chosen by
 * count. Elapsed and remaining time share one layout: hours, an optional joining word, minutes,
 * then the participle.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class IT extends LanguageLogic {

	private static final Plurals MINUTES = PluralRules_One.createPlurals("minuto", "minuti");
	private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("minuto", "minuti");

	private static final Plurals ELAPSED = PluralRules_One.createPlurals("trascorsa", "trascorsi");
	private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("trascorsa", "trascorsi");

	private static final Plurals LEFT = PluralRules_One.createPlurals("restante", "restanti");
    private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("restante", "restanti");


	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_it;
	}

	@Override
	public String getLanguagePrefix() {
		return "it";
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("it", "IT");
	}

	@Override
	protected void speakTime(int hours, int minutes, AudioSpokenEntity ase, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		// Hour 0 is spoken as 24 before the branch below.
		if(hours == 0){
			hours = 24;
		}

		// One o'clock uses a single dedicated entry that replaces both the verb and the number;
		// every other hour adds "sono_le" followed by the number.
		if (hours == 1) {
			ase.add("eluna");
		}else {
			ase.add("sono_le");
			ase.add(hours);
		}

		if (minutes != 0) {
			ase.add("e");
			ase.add(minutes);
		}
	}

	@Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder tsb, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		if(hours == 0){
			hours = 24;
		}

		if (hours == 1) {
			tsb.add("È l'una");
		}else {
			tsb.add("Sono le");
			tsb.add(hours);
		}

		if (minutes != 0) {
			tsb.add("e");
			tsb.add(minutes);
		}
	}

	@Override
	protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity ase) {
		if (hours != 0) {
			// One hour is a single dedicated entry; any other non-zero count is the number
			// followed by the fixed word "ore", with no plural lookup.
			if (hours == 1) {
				ase.add("unora");
			} else {
				ase.add(hours);
				ase.add("ore");
			}
		}

		// The joining "e" is added only when both parts are spoken.
		if(hours != 0 && minutes != 0){
			ase.add("e");
		}

		if(minutes != 0){
			ase.add(minutes);
			ase.add(getQuantityString(MINUTES, minutes));
		}

		// The participle agrees with the last count spoken: minutes when non-zero, else hours.
		// Example: 2 h 0 min takes the form for 2; 0 h 1 min takes the form for 1; with both zero
		// only the participle form for 0 is added.
		ase.add(getQuantityString(ELAPSED, minutes == 0 ? hours : minutes));
	}

	@Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder tsb) {
		if (hours != 0) {
			if (hours == 1) {
				tsb.add("Un'ora");
			} else {
				tsb.add(hours);
				tsb.add("ore");
			}
		}

		if(hours != 0 && minutes != 0){
			tsb.add("e");
		}

		if(minutes != 0){
			tsb.add(minutes);
			tsb.add(getQuantityString(MINUTES_TTS, minutes));
		}

		tsb.add(getQuantityString(ELAPSED_TTS, minutes == 0 ? hours : minutes));
	}

	@Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity ase) {
		// Same steps as speakTimeElapsed, with the LEFT forms as the closing word.
		if (hours != 0) {
			if (hours == 1) {
				ase.add("unora");
			} else {
				ase.add(hours);
				ase.add("ore");
			}
		}

		if(hours != 0 && minutes != 0){
			ase.add("e");
		}

		if(minutes != 0){
			ase.add(minutes);
			ase.add(getQuantityString(MINUTES, minutes));
		}

		ase.add(getQuantityString(LEFT, minutes == 0 ? hours : minutes));
	}

	@Override
	protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder tsb) {
		if (hours != 0) {
			if (hours == 1) {
				tsb.add("Un'ora");
			} else {
				tsb.add(hours);
				tsb.add("ore");
			}
		}

		if(hours != 0 && minutes != 0){
			tsb.add("e");
		}

		if(minutes != 0){
			tsb.add(minutes);
			tsb.add(getQuantityString(MINUTES_TTS, minutes));
		}

		tsb.add(getQuantityString(LEFT_TTS, minutes == 0 ? hours : minutes));
	}
}
