/*
 * Builds Chinese announcements, either as clip names with the "cn" prefix or as zh-CN TTS text.
 * Clock time uses one clip for the hour value and one for the minute value. Elapsed and remaining
 * durations start with a lead clip and then add "hl"/"ml" clips, skipping any part that is zero.
 * The TTS versions mostly join their pieces with no spaces between them.
 */
package com.draririx.talkingclock.audio.language;

import androidx.annotation.NonNull;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class CN extends LanguageLogic {
    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_cn;
    }

    @NonNull
    @Override
    public String getLanguagePrefix() {
        return "cn";
    }

    @NonNull
    @Override
    public Locale getLanguageLocale() {
        return new Locale("zh", "CN");
    }


    @Override
    protected final void speakTime(final int hours, final int minutes,
                                   @NonNull final AudioSpokenEntity audioSpokenEntity, final int talkingFormatType,
                                   boolean useDefaultTimeStandard) {

        // For 14:05 this adds "14h" and "5m", which become "cn_14h" and "cn_5m" through the
        // entity's prefix. At 14:00 only "cn_14h" is added.
        audioSpokenEntity.add(hours + "h");
        if (minutes != 0) {
            audioSpokenEntity.add(minutes + "m");
        }
    }

    @Override
    protected void speakTimeTTS(int hours, int minutes, @NonNull TtsStringBuilder ttsStringBuilder, final int talkingFormatType,
                                boolean useDefaultTimeStandard) {
        // The hour goes in with no separator, and the minutes are formatted by TtsStringBuilder.
        ttsStringBuilder.addWithoutSpace(hours);
        ttsStringBuilder.addTimeMinutes(minutes);
    }

    @Override
    protected final void speakTimeElapsed(final int hours, final int minutes,
                                    @NonNull final AudioSpokenEntity audioSpokenEntity) {
        // For 1 hour 30 the clips are "cn_elapsed", "cn_1hl" and "cn_30ml". When both values are
        // zero, only the lead clip is added.
        audioSpokenEntity.add("elapsed");
        if (hours != 0) {
            audioSpokenEntity.add(hours + "hl");
        }
        if (minutes != 0) {
            audioSpokenEntity.add(minutes + "ml");
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours, int minutes, @NonNull final TtsStringBuilder ttsStringBuilder) {
        ttsStringBuilder.addWithoutSpace("过了");
        if (hours != 0) {
            // With 2 hours and 0 minutes the text is "过了", then "兩", then "个小时", and there is no
            // minute part.
            ttsStringBuilder.addWithoutSpace(formatHoursOrMinutesTTS(hours));
            ttsStringBuilder.addWithoutSpace("个小时");
        }
        if (minutes != 0) {
            ttsStringBuilder.addWithoutSpace(formatHoursOrMinutesTTS(minutes));
            ttsStringBuilder.addWithoutSpace("分钟");
        }
    }

    @Override
    protected void speakTimeLeft(final int hours, final int minutes,
                                 @NonNull final AudioSpokenEntity audioSpokenEntity) {
        // Same shape as the elapsed case, with a different lead clip and the same "hl"/"ml"
        // suffixes.
        audioSpokenEntity.add("hai_sheng_left");
        if (hours != 0) {
            audioSpokenEntity.add(hours + "hl");
        }
        if (minutes != 0) {
            audioSpokenEntity.add(minutes + "ml");
        }

    }

    @Override
    protected void speakTimeLeftTTS(int hours, int minutes, @NonNull final TtsStringBuilder ttsStringBuilder) {
        ttsStringBuilder.add("還剩");
        if (hours != 0) {
            // A count of 2 goes through formatHoursOrMinutesTTS, and any other count stays as
            // digits.
            ttsStringBuilder.addWithoutSpace(formatHoursOrMinutesTTS(hours));
            ttsStringBuilder.addWithoutSpace("个小时");
        }
        if (minutes != 0) {
            ttsStringBuilder.addWithoutSpace(formatHoursOrMinutesTTS(minutes));
            ttsStringBuilder.addWithoutSpace("分钟");
        }
    }

    private final String formatHoursOrMinutesTTS(int value) {
        // Only an exact 2 is replaced, so 12 or 22 stay as "12" or "22".
        return value == 2 ? "兩" : String.valueOf(value);
    }
}
