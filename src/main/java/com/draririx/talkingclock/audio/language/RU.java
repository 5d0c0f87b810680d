/*
 * Builds Russian phrases for the current time, elapsed time and remaining time. Each phrase is
 * built two ways: the plain methods push numbers and Latin-spelled words into an
 * AudioSpokenEntity, and the TTS methods push numbers and Cyrillic words into a TtsStringBuilder.
 * Every word that depends on a count comes from a four-form Plurals table read through
 * getQuantityString, with one table per path. Minutes ending in 1 or 2, except 11 and 12, get a
 * separate form on both paths: on the audio path the number gets an "o" suffix, and on the TTS
 * path formatMinutesLeftTTS spells the number out as a fixed word.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_Balkan;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class RU extends LanguageLogic {

    /**
     * Each plain table has a _TTS twin holding the same four forms in Cyrillic. The plain tables
     * feed AudioSpokenEntity and the twins feed TtsStringBuilder, so a changed form has to be
     * changed in both.
     */
    private static final Plurals HOURS        = PluralRules_Balkan.createPlurals("czas", "czasa", "czasow", "czasow");
    private static final Plurals HOURS_TTS    = PluralRules_Balkan.createPlurals("час", "часа", "часов", "часов");
    private static final Plurals MINUTES      = PluralRules_Balkan.createPlurals("minuta", "minuty", "minut", "minut");
    private static final Plurals MINUTES_TTS  = PluralRules_Balkan.createPlurals("минута", "минуты", "минут", "минут");
    /**
     * The elapsed and remaining verbs are split by unit because the hour and minute tables differ
     * in their first form while their other three forms match.
     */
    private static final Plurals ELAPSED_HOURS      = PluralRules_Balkan.createPlurals("proszol", "proszlo", "proszlo", "proszlo");
    private static final Plurals ELAPSED_HOURS_TTS  = PluralRules_Balkan.createPlurals("прошол", "прошло", "прошло", "прошло");
    private static final Plurals ELAPSED_MINUTES      = PluralRules_Balkan.createPlurals("proszla", "proszlo", "proszlo", "proszlo");
    private static final Plurals ELAPSED_MINUTES_TTS  = PluralRules_Balkan.createPlurals("прошла", "прошло", "прошло", "прошло");
    private static final Plurals LEFT_HOURS         = PluralRules_Balkan.createPlurals("ostalsia", "ostalas", "ostalas", "ostalas");
    private static final Plurals LEFT_HOURS_TTS     = PluralRules_Balkan.createPlurals("остался", "осталась", "осталась", "осталась");
    /**
     * All four forms here are identical, so the remaining-minutes verb never changes with the
     * count.
     */
    private static final Plurals LEFT_MINUTES         = PluralRules_Balkan.createPlurals("ostalas", "ostalas", "ostalas", "ostalas");
    private static final Plurals LEFT_MINUTES_TTS     = PluralRules_Balkan.createPlurals("осталась", "осталась", "осталась", "осталась");

    @Override
    public int getLanguageNameResId() {
        return R.string.settings_language_ru;
    }

    @Override
    public String getLanguagePrefix() {
        return "ru";
    }

    @Override
    public Locale getLanguageLocale() {
        return new Locale("ru", "RU");
    }

    @Override
    protected void speakTime(int hour, int minute, AudioSpokenEntity audioSpokenEntity,
            int talkingFormatType, boolean isDefaultTimeUsed) {
        // The hour number comes first, then the hour word, whose form is chosen by that same hour
        // count. The hour is not remapped, so hour 0 is spoken as 0.
        audioSpokenEntity.add(hour);
        audioSpokenEntity.add(
                getQuantityString(HOURS, hour)
        );
        if(minute != 0) {
            // The suffixed form is chosen when the last digit is 1 or 2 and the value is not 11 or
            // 12. For example, 21 gives "21o", 12 stays the number 12, and 25 stays 25. The same
            // test reappears in speakTimeElapsed and speakTimeLeft, and for values up to 59 it
            // picks exactly the values that formatMinutesLeftTTS spells out.
            if ((minute % 10 == 1 || minute % 10 == 2) && minute != 11 && minute != 12) {
                audioSpokenEntity.add(minute + "o");
            } else {
                audioSpokenEntity.add(minute);
            }
            audioSpokenEntity.add(
                    getQuantityString(MINUTES, minute)
            );
        } else if(talkingFormatType != 1) {
            // On the hour, a closing word follows the hour word only when talkingFormatType is not
            // 1. With type 1 the phrase ends right after the hour word.
            audioSpokenEntity.add("rowna");
        }
    }

    @Override
    protected void speakTimeTTS(int hour, int minute, TtsStringBuilder ttsStringBuilder,
            int talkingFormatType, boolean isDefaultTimeUsed) {
        ttsStringBuilder.add(hour);
        // When there are minutes, addTimeMinutes follows the hour number directly with no hour
        // word between them. The hour word is spoken only on the hour.
        if(minute != 0) {
            ttsStringBuilder.addTimeMinutes(minute);
        } else if(talkingFormatType != 1) {
            // Both on-the-hour branches add the hour word. They differ only in the closing word,
            // which type 1 leaves out.
            ttsStringBuilder.add(
                    getQuantityString(HOURS_TTS, hour)
            );
            ttsStringBuilder.add("ровно");
        } else {
            ttsStringBuilder.add(
                    getQuantityString(HOURS_TTS, hour)
            );
        }
    }

    @Override
    protected void speakTimeElapsed(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity) {
        // With no full hour, the phrase is verb, then minutes, then minute word, and the verb form
        // follows the minute count. Hours 0 and minutes 0 also land here and speak a count of 0.
        if (hours_ == 0) {
            audioSpokenEntity.add(
                    getQuantityString(ELAPSED_MINUTES, minutes_)
            );
            if ((minutes_ % 10 == 1 || minutes_ % 10 == 2) && minutes_ != 11 && minutes_ != 12) {
                audioSpokenEntity.add(minutes_ + "o");
            } else {
                audioSpokenEntity.add(minutes_);
            }
            audioSpokenEntity.add(
                    getQuantityString(MINUTES, minutes_)
            );
        } else {
            // With full hours, the verb form follows the hour count alone, even when minutes
            // follow. The minute part is dropped when minutes_ is 0, so 3:00 gives verb, 3, hour
            // word.
            audioSpokenEntity.add(
                    getQuantityString(ELAPSED_HOURS, hours_)
            );
            audioSpokenEntity.add(hours_);
            audioSpokenEntity.add(
                    getQuantityString(HOURS, hours_)
            );
            if (minutes_ != 0) {
                if ((minutes_ % 10 == 1 || minutes_ % 10 == 2) && minutes_ != 11 && minutes_ != 12) {
                    audioSpokenEntity.add(minutes_ + "o");
                } else {
                    audioSpokenEntity.add(minutes_);
                }
                audioSpokenEntity.add(
                        getQuantityString(MINUTES, minutes_)
                );
            }
        }
    }

    @Override
    protected void speakTimeElapsedTTS(int hours_, int minutes_, TtsStringBuilder ttsStringBuilder) {
        if (hours_ == 0) {
            ttsStringBuilder.add(
                    getQuantityString(ELAPSED_MINUTES_TTS, minutes_)
            );
            // Here the minutes are spelled out instead of getting a suffix. For example, 22
            // becomes "двадцать две", while 25 is passed on as "25".
            ttsStringBuilder.add(
                    formatMinutesLeftTTS(minutes_)
            );
            ttsStringBuilder.add(
                    getQuantityString(MINUTES_TTS, minutes_)
            );
        } else {
            ttsStringBuilder.add(
                    getQuantityString(ELAPSED_HOURS_TTS, hours_)
            );
            ttsStringBuilder.add(hours_);
            ttsStringBuilder.add(
                    getQuantityString(HOURS_TTS, hours_)
            );
            if (minutes_ != 0) {
                ttsStringBuilder.add(
                        formatMinutesLeftTTS(minutes_)
                );
                ttsStringBuilder.add(
                        getQuantityString(MINUTES_TTS, minutes_)
                );
            }
        }
    }

    @Override
    protected void speakTimeLeft(int hours_, int minutes_, AudioSpokenEntity audioSpokenEntity) {
        // Same layout and suffix rule as speakTimeElapsed, with the remaining-time verbs in place
        // of the elapsed ones.
        if (hours_ == 0) {
            audioSpokenEntity.add(
                    getQuantityString(LEFT_MINUTES, minutes_)
            );
            if ((minutes_ % 10 == 1 || minutes_ % 10 == 2) && minutes_ != 11 && minutes_ != 12) {
                audioSpokenEntity.add(minutes_ + "o");
            } else {
                audioSpokenEntity.add(minutes_);
            }
            audioSpokenEntity.add(
                    getQuantityString(MINUTES, minutes_)
            );
        } else {
            // The verb form is chosen by the hour count, so 1:30 uses the first LEFT_HOURS form
            // even though 30 minutes follow.
            audioSpokenEntity.add(
                    getQuantityString(LEFT_HOURS, hours_)
            );
            audioSpokenEntity.add(hours_);
            audioSpokenEntity.add(
                    getQuantityString(HOURS, hours_)
            );
            if (minutes_ != 0) {
                if ((minutes_ % 10 == 1 || minutes_ % 10 == 2) && minutes_ != 11 && minutes_ != 12) {
                    audioSpokenEntity.add(minutes_ + "o");
                } else {
                    audioSpokenEntity.add(minutes_);
                }
                audioSpokenEntity.add(
                        getQuantityString(MINUTES, minutes_)
                );
            }
        }
    }

    @Override
    protected void speakTimeLeftTTS(int hours_, int minutes_, TtsStringBuilder ttsStringBuilder) {
        if (hours_ == 0) {
            // Mirrors speakTimeElapsedTTS, using the remaining-time tables and the same
            // spelled-out minutes.
            ttsStringBuilder.add(
                    getQuantityString(LEFT_MINUTES_TTS, minutes_)
            );
            ttsStringBuilder.add(
                    formatMinutesLeftTTS(minutes_)
            );
            ttsStringBuilder.add(
                    getQuantityString(MINUTES_TTS, minutes_)
            );
        } else {
            ttsStringBuilder.add(
                    getQuantityString(LEFT_HOURS_TTS, hours_)
            );
            ttsStringBuilder.add(hours_);
            ttsStringBuilder.add(
                    getQuantityString(HOURS_TTS, hours_)
            );
            if (minutes_ != 0) {
                ttsStringBuilder.add(
                        formatMinutesLeftTTS(minutes_)
                );
                ttsStringBuilder.add(
                        getQuantityString(MINUTES_TTS, minutes_)
                );
            }
        }
    }

    /**
     * Shared by the elapsed and remaining TTS methods. It maps the ten listed minute values to
     * fixed Cyrillic words and turns every other value into its decimal digits.
     */
    private String formatMinutesLeftTTS(int minutes_) {
        switch(minutes_) {
            case 1:
                return "одна";
            case 2:
                return "две";
            case 21:
                return "двадцать одна";
            case 22:
                return "двадцать две";
            case 31:
                return "тридцать одна";
            case 32:
                return "тридцать две";
            case 41:
                return "сорок одна";
            case 42:
                return "сорок две";
            case 51:
                return "пятьдесят одна";
            case 52:
                return "пятьдесят две";
            default:
                // Any other value, including 0, 11, 12 and anything over 59, comes back as plain
                // digits; for example, 35 gives "35".
                return String.valueOf(minutes_);
        }
    }
}
