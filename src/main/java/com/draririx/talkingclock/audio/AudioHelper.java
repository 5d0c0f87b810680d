/*
 * Builds an AudioSpokenEntity for a clock time, an elapsed or remaining duration, a URI, a file or
 * a text string, and queues it on the shared MyApplication.AUDIO_QUEUE_PLAYER. A static
 * SparseArray maps each numeric language id to one LanguageLogic. The time and duration methods
 * look the id up, let that logic fill the entity with what to say, then queue the entity. The stop
 * methods forward to the same player, so starting and stopping both go through one shared queue.
 */
package com.draririx.talkingclock.audio;

import android.content.Context;
import android.util.SparseArray;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.ClockUtils;
import com.draririx.talkingclock.audio.language.CN;
import com.draririx.talkingclock.audio.language.DE;
import com.draririx.talkingclock.audio.language.EN;
import com.draririx.talkingclock.audio.language.EN_GB;
import com.draririx.talkingclock.audio.language.ES;
import com.draririx.talkingclock.audio.language.FR;
import com.draririx.talkingclock.audio.language.IT;
import com.draririx.talkingclock.audio.language.JA;
import com.draririx.talkingclock.audio.language.KO;
import com.draririx.talkingclock.audio.language.NL;
import com.draririx.talkingclock.audio.language.PL;
import com.draririx.talkingclock.audio.language.PT;
import com.draririx.talkingclock.audio.language.PT_BR;
import com.draririx.talkingclock.audio.language.RU;
import com.draririx.talkingclock.audio.language.SV;
import com.draririx.talkingclock.audio.language.TR;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.PrefsUtils;

/**
 * Every member shown here is static; this subclass adds language-aware playback on top of the
 * library base class.
 */
public class AudioHelper extends com.draririx.libs.audio.AudioHelper {
    /**
     * The ids are not declared in numeric order, but 0 to 15 are each used exactly once, and each
     * one is a key into LANGUAGES.
     */
    public static final int LANGUAGE_CN = 13;
    public static final int LANGUAGE_DE = 2;
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_EN_GB = 12;
    public static final int LANGUAGE_ES = 3;
    public static final int LANGUAGE_FR = 4;
    public static final int LANGUAGE_IT = 11;
    public static final int LANGUAGE_JA = 6;
    public static final int LANGUAGE_KO = 14;
    public static final int LANGUAGE_NL = 8;
    public static final int LANGUAGE_PL = 0;
    public static final int LANGUAGE_PT = 10;
    public static final int LANGUAGE_PT_BR = 15;
    public static final int LANGUAGE_RU = 5;
    public static final int LANGUAGE_SV = 9;
    public static final int LANGUAGE_TR = 7;
    
    /**
     * Built once when the class loads, with one LanguageLogic per id. Every lookup returns that
     * same instance, so any state inside a LanguageLogic is shared across all calls.
     */
    private static final SparseArray<LanguageLogic> LANGUAGES = new SparseArray<LanguageLogic>();
    static {
        LANGUAGES.put(LANGUAGE_PL, new PL());
        LANGUAGES.put(LANGUAGE_EN, new EN());
        LANGUAGES.put(LANGUAGE_DE, new DE());
        LANGUAGES.put(LANGUAGE_FR, new FR());
        LANGUAGES.put(LANGUAGE_ES, new ES());
        LANGUAGES.put(LANGUAGE_RU, new RU());
        LANGUAGES.put(LANGUAGE_JA, new JA());
        LANGUAGES.put(LANGUAGE_TR, new TR());
        LANGUAGES.put(LANGUAGE_NL, new NL());
        LANGUAGES.put(LANGUAGE_SV, new SV());
        LANGUAGES.put(LANGUAGE_PT, new PT());
        LANGUAGES.put(LANGUAGE_IT, new IT());
        LANGUAGES.put(LANGUAGE_EN_GB, new EN_GB());
        LANGUAGES.put(LANGUAGE_CN, new CN());
        LANGUAGES.put(LANGUAGE_KO, new KO());
        LANGUAGES.put(LANGUAGE_PT_BR, new PT_BR());
    }
    
    /**
     * The three stop methods only delegate to the shared queue player and keep no state of their
     * own.
     */
    public static final void stopAll(){
        MyApplication.AUDIO_QUEUE_PLAYER.stopAll();
    }
    
    public static final void stopTalkingItem(TalkingItem ti){
        MyApplication.AUDIO_QUEUE_PLAYER.stopTalkingItem(ti);
    }
    
    public static final void stopTalkingPeriod(long periodId){
        MyApplication.AUDIO_QUEUE_PLAYER.stopTalkingPeriod(periodId);
    }
    
    /**
     * Returns null for an id that is not in the table, because SparseArray.get returns null for a
     * missing key.
     */
    public static final LanguageLogic getLanguageLogic(int langId){
        return LANGUAGES.get(langId);
    }
    
    public static void playTime(final Context context, final HoursMinutes hoursMinutes, final int langId, final long periodId, final boolean useTTS, final int customVolume) {
        final LanguageLogic lu = LANGUAGES.get(langId);
        
        // An unknown language id drops the request quietly, and nothing is queued.
        if (lu == null) return;
        
        // The entity carries the language logic, the period id that stopTalkingPeriod also takes,
        // and the custom volume. speakTime fills it before it is played.
        AudioSpokenEntity ase = new AudioSpokenEntity(lu, periodId, customVolume);
        
        boolean useDefaultTimeStandard = true;
        int hour = hoursMinutes.hours;
        final int min = hoursMinutes.minutes;
        
        final int talkingStandardMode = PrefsUtils.getTalkingStandardMode(context);
        // Only modes 12H, 24H and DEFAULT are handled; any other stored value keeps the hour unchanged and
        // the default standard on, the same result as mode DEFAULT.
        switch(talkingStandardMode){
            case PrefsUtils.TALKING_STANDARD_12H:
                // 12-hour clock
                hour = ClockUtils.getAmPmHours(hour);
                useDefaultTimeStandard = false;
                break;
            case PrefsUtils.TALKING_STANDARD_24H:
                useDefaultTimeStandard = false;
                break;
            case PrefsUtils.TALKING_STANDARD_DEFAULT:
                useDefaultTimeStandard = true;
                break;
        }
        // The entity must be fully filled here before play queues it. Queuing first would hand the
        // player an entity that has no spoken content yet.
        lu.speakTime(hour, min, ase, PrefsUtils.getTalkingFormatType(context), useTTS, useDefaultTimeStandard);
        
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, ase);
        
    }

    public static void playTimeElapsed(final Context context, final HoursMinutes hoursMinutes, final int langId, final long periodId, final boolean useTTS, final int customVolume) {
        // A zero duration (0 h 0 min) returns before the language lookup, so nothing is spoken. A
        // duration of 0 h 5 min still plays.
        if (hoursMinutes.hours == 0 && hoursMinutes.minutes == 0) return;
        final LanguageLogic lu = LANGUAGES.get(langId);
        
        if (lu == null) return;
        
        AudioSpokenEntity ase = new AudioSpokenEntity(lu, periodId, customVolume);
        // Unlike playTime, this ignores the talking standard and format preferences and passes
        // hours and minutes unchanged.
        lu.speakTimeElapsed(hoursMinutes.hours, hoursMinutes.minutes, ase, useTTS);
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, ase);
    }

    public static void playTimeLeft(final Context context, final HoursMinutes hoursMinutes, final int langId, final long periodId, final boolean useTTS, final int customVolume) {
        // The same zero-duration guard as playTimeElapsed, so 0 h 0 min left says nothing.
        if (hoursMinutes.hours == 0 && hoursMinutes.minutes == 0) return;
        final LanguageLogic lu = LANGUAGES.get(langId);
        
        if (lu == null) return;
        
        AudioSpokenEntity ase = new AudioSpokenEntity(lu, periodId, customVolume);
        lu.speakTimeLeft(hoursMinutes.hours, hoursMinutes.minutes, ase, useTTS);
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, ase);
    }
    
    public static void playUri(final Context context, final String uri, final long periodId, final int customVolume) {
        // Uses the constructor without a LanguageLogic. The entity holds only this one URI, tagged
        // with the period id and volume.
        AudioSpokenEntity ase = new AudioSpokenEntity(periodId, customVolume).addUri(uri);
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, ase);
    }
    
    public static void playFile(final Context context, final String filePath, final long periodId, final int customVolume) {
        // Same as playUri but adds a file path, with no language lookup and no check on the path
        // before it is queued.
        AudioSpokenEntity ase = new AudioSpokenEntity(periodId, customVolume).addFile(filePath);
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, ase);
    }
    
    public static void playTTS(final Context context, final String ttsString, final long periodId, final int langId, final int customVolume) {
        // Unlike the time methods, this has no null check. An unknown id passes a null
        // LanguageLogic into the entity, and the entity is still queued.
        final LanguageLogic lu = LANGUAGES.get(langId);
        AudioSpokenEntity ase = new AudioSpokenEntity(lu, periodId, customVolume).addTTS(ttsString);
        MyApplication.AUDIO_QUEUE_PLAYER.play(context, ase);
    }
    
}
