package com.draririx.talkingclock.audio.language;

import com.draririx.libs.util.ClockUtils;
import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

/**
 * Korean phrasing for the talking clock. Recorded clips are named by number plus a unit suffix
 * ("h", "m"), and the TTS variants build the equivalent Hangul text without spaces.
 */
public class KO extends LanguageLogic {

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_ko;
    }

    @Override
    public String getLanguagePrefix() {
        return "ko";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("ko", "KR");
    }

    @Override
    protected final void speakTime(final int hours, final int minutes,
            final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType,
            boolean useDefaultTimeStandard) {
        // With the default time standard the hour goes through ClockUtils.getAmPmHours, so 15 is
        // spoken from the 12-hour value rather than as 15h. Otherwise the 24-hour value is used as
        // given.
        audioSpokenEntity.add(
                (useDefaultTimeStandard ? ClockUtils.getAmPmHours(hours) : hours)
                        + "h");// 시 - si

        // 분 - bun
        if (minutes != 0) {
            audioSpokenEntity.add(minutes + "m");
        }
    }

    @Override
    protected void speakTimeTTS(final int hours, final int minutes,
            TtsStringBuilder ttsStringBuilder, final int talkingFormatType,
            boolean useDefaultTimeStandard) {
        // The hour is appended without a space before the minutes that follow it.
        ttsStringBuilder.addWithoutSpace(
                useDefaultTimeStandard ? ClockUtils.getAmPmHours(hours) : hours);

        ttsStringBuilder.addTimeMinutes(minutes);
    }

    @Override
    protected final void speakTimeElapsed(final int hours, final int minutes,
            final AudioSpokenEntity audioSpokenEntity) {

        // A zero hour or zero minute part is skipped, so 0h 5m is spoken as "5m elapsed". If
        // both are zero, only "elapsed" is spoken.
        if (hours != 0) {
            audioSpokenEntity.add(hours + "h");// #h #시
            // 간 - gan
            audioSpokenEntity.add("kan");
        }

        if (minutes != 0) {
            audioSpokenEntity.add(minutes + "m");// #m
        }

        // 경과 - gyeonggwa - elapsed
        audioSpokenEntity.add("elapsed");
    }

    @Override
    protected void speakTimeElapsedTTS(final int hours, final int minutes,
            TtsStringBuilder ttsStringBuilder) {

        if (hours != 0) {
            ttsStringBuilder.addWithoutSpace(formatHoursOrMinutesTTS(hours));
            ttsStringBuilder.addWithoutSpace("시");// #1, 2, 3 si
            // "간" turns "시" into an hour duration (시간), so it follows the hours.
            ttsStringBuilder.addWithoutSpace("간");// 간
        }

        if (minutes != 0) {
            ttsStringBuilder.add(formatHoursOrMinutesTTS(minutes));
            ttsStringBuilder.addWithoutSpace("분");
        }

        // 경과 - gyeonggwa - elapsed
        ttsStringBuilder.add("경과");
    }

    @Override
    protected void speakTimeLeft(final int hours, final int minutes,
            final AudioSpokenEntity audioSpokenEntity) {
        if (hours != 0) {
            audioSpokenEntity.add(hours + "h");// #h - ko
            audioSpokenEntity.add("kan");// 간
        }
        if (minutes != 0) {
            audioSpokenEntity.add(minutes + "m");// #m - ko
        }
        // The closing clip is always added, even when hours and minutes are both zero.
        audioSpokenEntity.add("nam_assseubnida");// 남았습니다 - nam-asseubnida
    }

    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, TtsStringBuilder ttsStringBuilder) {
        if (hours != 0) {
            ttsStringBuilder.addWithoutSpace(formatHoursOrMinutesTTS(hours));
            ttsStringBuilder.addWithoutSpace("시");// #1, 2, 3 si
            ttsStringBuilder.addWithoutSpace("간");// 간
        }
        if (minutes != 0) {
            ttsStringBuilder.add(formatHoursOrMinutesTTS(minutes));
            ttsStringBuilder.addWithoutSpace("분");
        }
        ttsStringBuilder.add("남았습니다");// 남았습니다 - nam-asseubnida
    }

    /**
     * Formats TTS string value in case of hours and minutes
     */
    private final String formatHoursOrMinutesTTS(int number) {
        return String.valueOf(number);
    }
}
