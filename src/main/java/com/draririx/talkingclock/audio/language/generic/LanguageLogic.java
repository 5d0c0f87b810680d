/*
 * Base class for speaking times in one language. The public final speakTime, speakTimeElapsed and
 * speakTimeLeft entry points each choose between two abstract variants that a subclass implements:
 * one adds audio to an AudioSpokenEntity, the other writes words into a TtsStringBuilder. On the
 * TTS path the builder is created fresh for each call and filled by the subclass, and its whole
 * text goes to the entity in a single addTTS call. Subclasses pick plural word forms through
 * getQuantityString, which leaves choosing the form to the rules carried by the Plurals object.
 */
package com.draririx.talkingclock.audio.language.generic;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.util.ClockUtils;

import java.util.Locale;

/**
 * A class containing language logic for a language.
 * <br/> Speaks times either as audio files or as TTS text.
 */
public abstract class LanguageLogic {
    /**
     * Hands the count to the rules object held by plurals and passes plurals back in, so those
     * rules decide which stored form applies; a null plurals throws before any lookup.
     */
    protected String getQuantityString(Plurals plurals, int quantity){
        return plurals.getPluralRules().getString(plurals, quantity);
    }

    /**
     * Final, so every language keeps the same dispatch: with isTTS set, the subclass's
     * speakTimeTTS only fills the builder and one addTTS call carries the finished text; otherwise
     * the audio overload adds to the entity itself.
     */
    public final void speakTime(int hour, int minute, AudioSpokenEntity audio, int clockFormat, boolean isTTS, boolean useDefaultTimeStandard) {
        if (isTTS) {
            TtsStringBuilder ttsStringBuilder = new TtsStringBuilder();
            speakTimeTTS(hour, minute, ttsStringBuilder, clockFormat, useDefaultTimeStandard);
            audio.addTTS(ttsStringBuilder.toString());
        }
        else
            speakTime(hour, minute, audio, clockFormat, useDefaultTimeStandard);
    }

    /**
     * Same dispatch as speakTime, for an elapsed span given as hours and minutes, with no clock
     * format or time standard involved.
     */
    public final void speakTimeElapsed(int hour, int minute, AudioSpokenEntity audio, boolean isTTS){
        if(isTTS){
            TtsStringBuilder ttsStringBuilder = new TtsStringBuilder();
            speakTimeElapsedTTS(hour, minute, ttsStringBuilder);
            audio.addTTS(ttsStringBuilder.toString());
        }
        else
            speakTimeElapsed(hour, minute, audio);
    }

    public final void speakTimeLeft(int hour, int minute, AudioSpokenEntity audio, boolean isTTS){
        if(isTTS){
            TtsStringBuilder ttsStringBuilder = new TtsStringBuilder();
            speakTimeLeftTTS(hour, minute, ttsStringBuilder);
            audio.addTTS(ttsStringBuilder.toString());
        }
        else
            speakTimeLeft(hour, minute, audio);
    }

    /**
     * @return the prefix identifying the language
     */
    public abstract String getLanguagePrefix();

    /**
	 * @return the resource String ID containing the name of the language
	 */
	public abstract int getLanguageNameResId();

	/**
	 * @return the locale for this language
	 */
	public abstract Locale getLanguageLocale();

    /**
     * Each spoken form comes as a pair that must stay in step; the TTS variant gets only the
     * builder, never the entity.
     */
    protected abstract void speakTime(int hour, int minute, AudioSpokenEntity audio, int clockFormat, boolean useDefaultTimeStandard);
    protected abstract void speakTimeTTS(int hour, int minute, TtsStringBuilder ttsStringBuilder, int clockFormat, boolean useDefaultTimeStandard);
    protected abstract void speakTimeElapsed(int hour, int minute, AudioSpokenEntity audio);
    protected abstract void speakTimeElapsedTTS(int hour, int minute, TtsStringBuilder ttsStringBuilder);
    protected abstract void speakTimeLeft(int hour, int minute, AudioSpokenEntity audio);
    protected abstract void speakTimeLeftTTS(int hour, int minute, TtsStringBuilder ttsStringBuilder);

    /**
     * A StringBuilder-like class for TTS strings that separates added words by spaces and can add minutes in time format
     */
    public final static class TtsStringBuilder {
        private final StringBuilder stringBuilder = new StringBuilder();

        public void add(String toAdd) {
            // A space goes before a word only when text already exists, so the result never starts
            // with a space; add("at") then add(5) gives "at 5".
            if (stringBuilder.length() > 0)
                stringBuilder.append(' ');
            stringBuilder.append(toAdd);
        }
        public void add(int i) {
            add(String.valueOf(i));
        }
        public void addWithoutSpace(int i){
            addWithoutSpace(String.valueOf(i));
        }
        /**
         * Appends with no separator, for endings that must stay attached to the previous word.
         */
        public void addWithoutSpace(String toAdd) {
            stringBuilder.append(toAdd);
        }
        public void addTimeMinutes(int minutes){
            // Adds a colon with no leading space, then the minutes as formatted by ClockUtils, so
            // it belongs right after an hour added with add.
            stringBuilder.append(':').append(ClockUtils.getNumberStringWithLeadingZero(minutes));
        }

        @Override
        public String toString() {
            return stringBuilder.toString();
        }
    }
}
