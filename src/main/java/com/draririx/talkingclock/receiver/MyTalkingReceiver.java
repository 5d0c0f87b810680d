/*
 * Handles scheduled broadcasts for talking periods by loading the period and its parent item from
 * the database. An end event runs the period's end action (alarm, spoken text, custom sound or
 * nothing) and hands scheduling to the alarm manager. A regular tick schedules the next one, then
 * speaks when the whole minutes since start are a multiple of the period's frequency. A static
 * last-spoken minute, shared across calls and reset by clearLastClockTalkMinutes, keeps the CLOCK
 * type from speaking twice in one minute.
 */
package com.draririx.talkingclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.talkingclock.alarm.AlarmReceiver;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.entity.TalkingPeriod.TalkingType;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.DebugLog;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.UUIDHelper;

public class MyTalkingReceiver extends BroadcastReceiver {

    /**
     * Id passed to the players for previews, and the id read when an intent carries none; only ids
     * above it are looked up.
     */
    public static final int PREVIEW_TALKING_PERIOD_ID = -1;

    /**
     * Minute of day of the last CLOCK announcement, or -1 when none; it is static, so it is kept
     * across receiver instances in the same process.
     */
    private static int lastClockTalkMinutes = -1;


    @Override
    public void onReceive(Context context, Intent intent) {

        long talkingPeriodId = intent.getLongExtra("id", PREVIEW_TALKING_PERIOD_ID);
        boolean checkIfTalkingPeriodEnded = 
                intent.getBooleanExtra("is_end_event", false);
        // Both times default to -1 when absent; with an end of -1, any current time counts as at
        // or past the end.
        long startTimeMillis = intent.getLongExtra("start_time_millis", -1);
        long endTimeMillis = intent.getLongExtra("end_time_millis", -1);
        
        boolean isMasterSwitchEnabled = PrefsUtils.isMasterSwitchEnabled(context);
        
        int languageId = PrefsUtils.getLanguageId(context);

        
        
        // An expired demo session switches the master switch off remotely and makes this run treat
        // it as off. The end path then only ends the alarms, and the regular path speaks and
        // schedules nothing.
        if (MyApplication.isDemo(context) && !DemoVersionUtils.isSessionValid()) {
            MainActivity.onMasterSwitchCheckChangedRemotely
                    (context, isMasterSwitchEnabled, false, true, true);
            isMasterSwitchEnabled = false;
        }
        
        
        if (talkingPeriodId > PREVIEW_TALKING_PERIOD_ID) {
            TalkingPeriod tp = null;
            TalkingItem ti = null;

            TalkingPeriodDao tpDao = new TalkingPeriodDao();
            TalkingItemDao tiDao = new TalkingItemDao(true);
            DbHelper openedDb = DbHelper.getDbHelper(context);
            // Any exception is swallowed, including getParentId throwing on a null period, and the
            // null check below then skips all work.
            try {
                tp = tpDao.getById(openedDb, talkingPeriodId);
                ti = tiDao.getById(openedDb,tp.getParentId());
            } catch (Exception e) {
                // nothing to do here, in case of an error tp and ti will still be null
            }
            if (tp!=null && ti!=null)
            {
                DebugLog.log(context, String.format("MyTalkingReceiver.onReceive, " +
                        "period!=null && item!=null"));
                long currentTimeMillis = System.currentTimeMillis();
                // End events come once per period end. Every case except NOTHING returns, so
                // NOTHING falls through to the master-switch block below, where no next tick is
                // scheduled because this flag is true.
                if (checkIfTalkingPeriodEnded) {
                    DebugLog.logPeriodTalk(context,ti,tp, true);
                    if (!isMasterSwitchEnabled) {
                        MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime
                                (context,openedDb, ti, tpDao, tp, true);
                        return;
                    }
                    UUIDHelper.markAsUsedIfNeeded(context,true);
                    switch (tp.getEndEvent()) {
                        case ALARM:
                            // The ringing state is stored on the period and written to the
                            // database before the alarm broadcast is sent.
                            tp.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_RINGING);
                            tpDao.updateById(openedDb,tp);
                            
                            boolean shouldBeDisabledAfterWorkIsFinished 
                                    = MyAlarmManager.shouldBeDisabledAfterWorkIsFinished(ti);
                            notifyAlarm(context,ti,tp,shouldBeDisabledAfterWorkIsFinished);
                            
                            // Unlike the other end events, this passes false as the last argument.
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime
                                    (context,openedDb, ti, tpDao, tp, false);
                            return;
                        case TTS:
                            DebugLog.log(context, 
                                    "TTS - SPEAKING HOUR "+tp.getEndEventAudioFilePath());
                            AudioHelper.playTTS(context,  tp.getEndEventAudioFilePath(),talkingPeriodId,
                                    languageId, tp.getCustomVolume());
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime
                                    (context,openedDb, ti, tpDao, tp, true);
                            return;
                        case CUSTOM:
                            AudioHelper.playFile(context,
                                    tp.getEndEventAudioFilePath(), talkingPeriodId,
                                    tp.getCustomVolume());
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime
                                    (context,openedDb, ti, tpDao, tp, true);
                            return;
                        case NOTHING:
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime
                                    (context,openedDb, ti, tpDao, tp, true);
                            break;
                    }
                } else if ((currentTimeMillis >= endTimeMillis) || !tp.isEnabledInBackground()) {
                    DebugLog.log(context, String.format("MyTalkingReceiver.onReceive, after end"));
                    return;
                }
                if (isMasterSwitchEnabled) {
                    if (!checkIfTalkingPeriodEnded) {
                        // The next tick is scheduled before deciding whether to speak, so the
                        // chain goes on even when this minute stays silent.
                        MyAlarmManager.setNextAlarmManagerForPeriod(context, ti, tp, startTimeMillis);
                    }
                    DebugLog.log(context, String.format("MyTalkingReceiver.onReceive, check if should talk"));
                    int minuteOfDay = ClockUtils.getMinutesFromMillis(currentTimeMillis);
                    // Whole minutes since start, truncated. For example, a start of 09:00:00 and a
                    // current time of 09:15:20 give 15; with a frequency of 900 seconds, 15 % 15
                    // == 0, so it speaks.
                    int alarmRecordTimeDifMinutes = (int) ((currentTimeMillis - startTimeMillis )/DateUtils.MINUTE_IN_MILLIS );
                    // The frequency is stored in seconds and converted to whole minutes here.
                    int frequencyInminutes = tp.getFrequency() / ClockUtils.SECONDS_IN_MINUTE;
                    if (alarmRecordTimeDifMinutes % frequencyInminutes == 0)  { //must be divisible by frequency
                        UUIDHelper.markAsUsedIfNeeded(context, true);

                        DebugLog.logPeriodTalk(context,ti,tp, false);

                        boolean speak = true;
                        if (tp.getTalkingType().equals(TalkingType.CLOCK)) {
                            // cannot speak for the time 2x in the same minute
                            // this can happen only on CLOCK type
                            speak = lastClockTalkMinutes != minuteOfDay;
                        }
                        if (speak) {
                            playEntireTalkingTypeSequence(context, tp, false);
                            if (tp.getTalkingType().equals(TalkingType.CLOCK)) {
                                // The minute is recorded only after a CLOCK announcement, so other
                                // types never change it.
                                lastClockTalkMinutes = minuteOfDay;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays a period's full announcement in order: the pre-talking sound (file URI or custom
     * file), the additional part if it goes first, the main clock, stopwatch or timer
     * announcement, then the additional part if it goes last. A preview passes the preview id to
     * the players and speaks stored durations instead of live values.
     */
    public static void playEntireTalkingTypeSequence(Context context,
            TalkingPeriod talkingPeriod, boolean playAsPreview) {

        
        long talkingPeriodId = PREVIEW_TALKING_PERIOD_ID;
        if (!playAsPreview) {
            talkingPeriodId = talkingPeriod.getId();
        }

        int languageId = PrefsUtils.getLanguageId(context);
        int customVolume = talkingPeriod.getCustomVolume();

        // Pre-talking types other than FILE and CUSTOM play nothing.
        switch (talkingPeriod.getPreTalkingType()) {
            case FILE:
                AudioHelper.playUri(context, talkingPeriod.getPreTalkingTypeFileUri(),
                        talkingPeriodId, customVolume);
                break;
            case CUSTOM:
                AudioHelper.playFile(context, talkingPeriod.getPreTalkingTypeCustomUri(),
                        talkingPeriodId, customVolume);
                break;
        }
        
        boolean additionalIsBeforeMain = 
                talkingPeriod.getAdditionalTalkingTypeBeforeMain();
        
        if (additionalIsBeforeMain) {
            playAdditionalTalkingType(context, talkingPeriod, talkingPeriodId, customVolume);
        }
        
        HoursMinutes timeToSpeakHM = 
                getHourMinutesForTalkingType(talkingPeriod, true, playAsPreview);
        boolean useTTS = talkingPeriod.getTalkingTypeTTS();
        
        // Talking types other than these three play no main announcement.
        switch (talkingPeriod.getTalkingType()) {
            case CLOCK:
                AudioHelper.playTime(context, timeToSpeakHM, languageId, talkingPeriodId, useTTS,
                        customVolume);
                break;
            case STOPWATCH:
                AudioHelper.playTimeElapsed(context, 
                        timeToSpeakHM, languageId, talkingPeriodId, useTTS, customVolume);
                break;
            case TIMER:
                AudioHelper.playTimeLeft(context, timeToSpeakHM, languageId, 
                        talkingPeriodId, useTTS, customVolume);
                break;
        }
        
        if (!additionalIsBeforeMain) {
            playAdditionalTalkingType(context, talkingPeriod, talkingPeriodId, customVolume);
        }
        
    }

    /**
     * Plays the additional part as a custom audio file or as TTS text in the stored language; any
     * other type plays nothing.
     */
    private static void playAdditionalTalkingType(Context context, TalkingPeriod talkingPeriod,
            long talkingPeriodId, int customVolume) {
        int languageId;
        languageId = PrefsUtils.getLanguageId(context);
        switch(talkingPeriod.getAdditionalTalkingType()) {
            case CUSTOM:
                AudioHelper.playFile(context, talkingPeriod.getTalkingTypeAudioFilePath(),
                        talkingPeriodId, customVolume);
                break;
            case TTS:
                DebugLog.log(context,"TTS - SPEAKING "+talkingPeriod.getAdditionalTalkingTypeTTS());
                AudioHelper.playTTS(context, talkingPeriod.getAdditionalTalkingTypeTTS(),
                        talkingPeriodId, languageId, customVolume);

                break;
        }
    }

    /**
     * Chooses the value to speak. A null period or any type other than STOPWATCH and TIMER gets
     * the current time of day. STOPWATCH gets the seconds since the period's start, and TIMER the
     * seconds left until its end. Previews use the period's duration instead.
     */
    public static HoursMinutes getHourMinutesForTalkingType(TalkingPeriod talkingPeriod, 
            boolean useToSpeak, boolean playAsPreview) {
        HoursMinutes hmToSpeak;
        if (talkingPeriod==null) {
            hmToSpeak = ClockUtils.getRawSecondsFromDayStart();
        } else {
            switch (talkingPeriod.getTalkingType()) {
                case STOPWATCH:
                    if (playAsPreview) {
                        hmToSpeak = new HoursMinutes(talkingPeriod.getDurationSeconds(), true);
                    } else {
                        // Seconds since midnight minus the start; for example, a start of 28800
                        // (08:00) and a time of 29700 (08:15) give 900 seconds.
                        int elapsed = ClockUtils.getRawSecondsFromDayStart().getTotalSeconds()
                                - talkingPeriod.getStartSeconds();
                        hmToSpeak = new HoursMinutes(elapsed, true);
                    }
                    break;
                case TIMER:
                    if (playAsPreview) {
                        int timerDuration = talkingPeriod.getDurationSeconds();
                        hmToSpeak = new HoursMinutes(timerDuration, true);
                    } else {
                        int timerDuration = talkingPeriod.getEndSeconds()
                                - ClockUtils.getRawSecondsFromDayStart().getTotalSeconds();
                        // When speaking, 45 or more leftover seconds round up to the next minute.
                        // For 605 seconds left, the remainder is 5, so 605 stays. For 1010 seconds
                        // left, the remainder is 50, so it becomes 1010 + 60 - 50 = 1020.
                        int timerDurationSec = timerDuration%ClockUtils.SECONDS_IN_MINUTE;
                        if (useToSpeak && timerDurationSec >= 45) {
                            timerDuration = timerDuration + ClockUtils.SECONDS_IN_MINUTE - timerDurationSec;
                        }
                        hmToSpeak = new HoursMinutes(timerDuration, true);
                    }
                    break;
                default:
                    hmToSpeak = ClockUtils.getRawSecondsFromDayStart();
            }
        }
       return hmToSpeak;
    }
    
    /**
     * Sends an explicit broadcast to AlarmReceiver carrying the item label, the period object, its
     * id, and whether the item should be disabled once the work is finished.
     */
    public static void notifyAlarm(Context context,
            TalkingItem ti, TalkingPeriod currTp, boolean shouldBeDisabledAfterWorkIsFinished) {
        Intent alarmIntentAlert = new Intent("com.draririx.talkingclock.alarm.ALARM_ALERT", null, 
                context, AlarmReceiver.class);
        alarmIntentAlert.putExtra("talking_item_label", 
                ti.getLabel());
        alarmIntentAlert.putExtra("talking_period", currTp);
        alarmIntentAlert.putExtra("talking_period_id", currTp.getId());
        alarmIntentAlert.putExtra("should_be_disabled_after_work_is_finished"
                , shouldBeDisabledAfterWorkIsFinished );
        context.sendBroadcast(alarmIntentAlert);
    }

    /**
     * Resets the last-spoken minute, so the next CLOCK tick may speak even within the minute of
     * the previous announcement.
     */
    public static void clearLastClockTalkMinutes() {
        lastClockTalkMinutes = -1;
    }
}
