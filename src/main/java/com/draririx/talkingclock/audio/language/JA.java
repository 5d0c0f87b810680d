/*
 * Builds Japanese phrases for the current time, elapsed time and remaining time, as
 * AudioSpokenEntity entries and as TtsStringBuilder text. The Plurals constants use the rule with
 * a single form, so getQuantityString returns the same word for any count. The TTS methods join
 * every piece with addWithoutSpace, so the text has no spaces between numbers and words.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_None;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class JA extends LanguageLogic {

	private static final Plurals ELAPSED = PluralRules_None.createPlurals("keika");
	private static final Plurals ELAPSED_TTS = PluralRules_None.createPlurals("経過");

	private static final Plurals LEFT = PluralRules_None.createPlurals("nokori");
	private static final Plurals LEFT_TTS = PluralRules_None.createPlurals("残り");

	@Override
	public int getLanguageNameResId() {
		return R.string.settings_language_ja;
	}

	@Override
	public String getLanguagePrefix() {
		return "ja";
	}

	@Override
	public Locale getLanguageLocale() {
		return new Locale("ja", "JP");
	}


	@Override
	protected void speakTime(int hours, int minutes, AudioSpokenEntity ase, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		// Hour 0 is spoken as 24; the hour entry is the number with "h" appended, e.g. "24h".
		if(hours == 0){
			hours = 24;
		}

		ase.add(hours + "h");

		if (minutes != 0) {
			ase.add(minutes);
		}
	}

	@Override
	protected void speakTimeTTS(int hours, int minutes, TtsStringBuilder tsb, @TalkingFormatType int timeFormat, boolean ignorePrefsAmPm) {
		// Unlike the audio path, the hour is passed on without the 0 to 24 step, and minutes go to
		// addTimeMinutes without a check here.
		tsb.addWithoutSpace(hours);

		tsb.addTimeMinutes(minutes);
	}

	@Override
	protected void speakTimeElapsed(int hours, int minutes, AudioSpokenEntity ase) {
		// With no minutes the hour entries and the elapsed word are added even for 0 hours;
		// otherwise hours are added only when non-zero, before the minutes and the elapsed word.
		if (minutes == 0) {
			ase.add(hours + "h");
			ase.add("kan");
			ase.add(getQuantityString(ELAPSED, hours));
		} else {
			if (hours != 0) {
				ase.add(hours + "h");
				ase.add("kan");
			}

			ase.add(minutes);
			ase.add(getQuantityString(ELAPSED, minutes));
		}
	}

	@Override
	protected void speakTimeElapsedTTS(int hours, int minutes, TtsStringBuilder tsb) {
		if (minutes == 0) {
			tsb.addWithoutSpace(hours);
			// The TTS text adds a counter word after hours and, below, after minutes, where the
			// audio path adds "kan" after hours and only the number for minutes.
			tsb.addWithoutSpace("時間");
			tsb.addWithoutSpace(getQuantityString(ELAPSED_TTS, hours));
		} else {
			if (hours != 0) {
				tsb.addWithoutSpace(hours);
				tsb.addWithoutSpace("時間");
			}

			tsb.addWithoutSpace(minutes);
			tsb.addWithoutSpace("分");
			tsb.addWithoutSpace(getQuantityString(ELAPSED_TTS, minutes));
		}
	}

	@Override
	protected void speakTimeLeft(int hours, int minutes, AudioSpokenEntity ase) {
		// Remaining time puts the LEFT word first; under one hour only the minute number follows,
		// otherwise the hour entry, "kan" and any non-zero minutes.
		if (hours == 0) {
			ase.add(getQuantityString(LEFT, minutes));
			ase.add(minutes);
		} else {
			ase.add(getQuantityString(LEFT, hours));
			ase.add(hours + "h");
			ase.add("kan");
			if (minutes != 0) {
				ase.add(minutes);
			}
		}
	}

	@Override
	protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder tsb) {
		if (hours == 0) {
			tsb.addWithoutSpace(getQuantityString(LEFT_TTS, minutes));
			tsb.addWithoutSpace(minutes);
		} else {
			tsb.addWithoutSpace(getQuantityString(LEFT_TTS, hours));
			tsb.addWithoutSpace(hours);
			tsb.addWithoutSpace("時間");
			if (minutes != 0) {
				tsb.addWithoutSpace(minutes);
				tsb.addWithoutSpace("分");
			}
		}
	}
}
