/*
 * Turns second and millisecond counts into display text for clock times and durations, building on
 * the library ClockUtils for padding, AM/PM and day-start helpers. Clock-time formatters wrap
 * hours past 24 and bold the hour. Duration formatters choose between plural resources and short
 * unit symbols, and drop parts that are zero. Plain-String and span-carrying variants exist side
 * by side. The remaining helpers convert units and anchor a seconds offset to today's midnight.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.SpannableUtils;
import com.draririx.libs.util.typeface.RobotoBoldTypeface;
import com.draririx.talkingclock.lib.R;

import java.util.Calendar;
import java.util.Date;

public class ClockUtils extends com.draririx.libs.util.ClockUtils {

    /**
     * Integer division truncates, so 1999 ms gives 1 second, and negative values round toward
     * zero.
     */
    public static int getSecondsFromMillis(long millis) {
        return (int) (millis / MILLIS_IN_SECOND);
    }

    /**
     * Truncates to whole minutes, so 119999 ms gives 1.
     */
    public static int getMinutesFromMillis(long millis) {
        return (int) (millis / MILLIS_IN_MINUTE);
    }

    public static long getMillisFromSeconds(long seconds) {
        return seconds * MILLIS_IN_SECOND;
    }

    public static CharSequence formatTimeFromSeconds(Context context, int seconds) {
        HoursMinutes hoursMinutes = new HoursMinutes(seconds);

        // Wraps offsets that run past midnight, so 25 hours shows as 1.
        int hours = hoursMinutes.hours % 24;
        int minutes = hoursMinutes.minutes;
        return hours + ":" + getNumberStringWithLeadingZero(minutes);
    }

    public static CharSequence formatTimeWithSpanFromSeconds(Context context, int seconds) {
        HoursMinutes hoursMinutes = new HoursMinutes(seconds);

        int hours = hoursMinutes.hours % 24;
        int minutes = hoursMinutes.minutes;

        // The 24-hour form is also used when the HoursMinutes value asks not to be treated as
        // AM/PM. Otherwise the hour is converted and the AM/PM suffix is shrunk to 55% size.
        if (DateFormat.is24HourFormat(context) || hoursMinutes.isShouldNotConsiderAsAmPm()) {
            return SpannableUtils.formatWithSpans("%1$s:" + getNumberStringWithLeadingZero(minutes),
                                                  String.valueOf(hours), new RobotoBoldTypeface());
        } else {
            return SpannableUtils.formatWithSpans("%1$s:"
                                                  + getNumberStringWithLeadingZero(minutes) + "%2$s",
                                                  String.valueOf(getAmPmHours(hours)), new RobotoBoldTypeface(),
                                                  getAmPmString(context, hours), new RelativeSizeSpan(0.55f));

        }
    }

    /**
     * Produces one of three shapes. Under an hour gives minutes only, either as a number with the
     * short minute symbol or as a plural phrase. Whole hours with trimMinutesIf00 give bold hours
     * alone. Anything else gives bold hours plus zero-padded minutes, always with short symbols.
     */
    public static CharSequence formatOffsetDurationWithSpansFromSeconds(Context context, int totalSeconds, boolean alwaysUseShortForms, boolean trimMinutesIf00) {
        HoursMinutes hoursMinutes = new HoursMinutes(totalSeconds);

        final int hours = hoursMinutes.hours;
        final int minutes = hoursMinutes.minutes;

        if (hours == 0) {
            return alwaysUseShortForms ? (minutes + context.getString(R.string.time_m))
                                       : context.getResources().getQuantityString(R.plurals.time_minutes, minutes, minutes);
        } else if (trimMinutesIf00 && hoursMinutes.minutes == 0) {
            return alwaysUseShortForms ? SpannableUtils.formatWithSpans("%1$s", hours + context.getString(R.string.time_h), new RobotoBoldTypeface())
                                       : SpannableUtils.formatWithSpans("%1$s", context.getResources().getQuantityString(R.plurals.time_hours, hours, hours), new RobotoBoldTypeface());
        } else {
            return SpannableUtils.formatWithSpans("%1$s " + getNumberStringWithLeadingZero(minutes) + context.getString(R.string.time_m),
                                                  hours + context.getString(R.string.time_h), new RobotoBoldTypeface());
        }
    }

    public static CharSequence formatTimeForActiveItemsList(Context context, int totalSeconds) {
        // Handles three ranges. Under 60 seconds reads as a seconds phrase. 300 or more, or an
        // exact number of minutes, reads as a duration with the seconds dropped. Anything else
        // appends the leftover seconds: 150 gives the duration text followed by a seconds phrase
        // for 150 % 60 = 30.
        if (totalSeconds < 60) {
            return context.getResources().getQuantityString(R.plurals.time_seconds, totalSeconds, totalSeconds);

        } else if (totalSeconds >= 300 || totalSeconds % 60 == 0) {
            return formatOffsetDurationWithSpansFromSeconds(context, totalSeconds, false, true);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(
                    formatOffsetDurationWithSpansFromSeconds(context, totalSeconds, false, true));

            ssb.append(" ");
            ssb.append(context.getResources().getQuantityString(R.plurals.time_seconds, totalSeconds % 60, totalSeconds % 60));

            return ssb;
        }
    }

    /**
     * Adds each nonzero part with its unit symbol shrunk to 60%, putting a single space before a
     * part only when something precedes it. When every part is zero the result is empty.
     */
    public static CharSequence formatTimeHourMinutesSecondsShortWithSamllerSymbols(Context context, int totalSeconds) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        HoursMinutes hoursMinutes = new HoursMinutes(totalSeconds);
        boolean shouldAddSpace = false;

        if (hoursMinutes.hours != 0) {
            ssb.append(SpannableUtils.formatWithSpans(hoursMinutes.hours + "%1$s", context.getString(R.string.time_h), new RelativeSizeSpan(0.6f)));
            shouldAddSpace = true;
        }

        if (hoursMinutes.minutes != 0) {
            if (shouldAddSpace) {
                ssb.append(' ');
            }

            ssb.append(SpannableUtils.formatWithSpans(hoursMinutes.minutes + "%1$s", context.getString(R.string.time_m), new RelativeSizeSpan(0.6f)));
            shouldAddSpace = true;
        }

        if (hoursMinutes.seconds != 0) {
            if (shouldAddSpace) {
                ssb.append(' ');
            }

            ssb.append(SpannableUtils.formatWithSpans(hoursMinutes.seconds + "%1$s", context.getString(R.string.time_s), new RelativeSizeSpan(0.6f)));
        }

        return ssb;
    }

    /**
     * Same layout as the span version, but as a plain String with full-size symbols.
     */
    public static CharSequence formatTimeHourMinutesSecondsShort(Context context, int totalSeconds) {
        String textString = "";

        HoursMinutes hoursMinutes = new HoursMinutes(totalSeconds);
        boolean shouldAddSpace = false;

        if (hoursMinutes.hours != 0) {
            textString += (hoursMinutes.hours + context.getString(R.string.time_h));
            shouldAddSpace = true;
        }

        if (hoursMinutes.minutes != 0) {
            if (shouldAddSpace) {
                textString += " ";
            }

            textString += (hoursMinutes.minutes + context.getString(R.string.time_m));
            shouldAddSpace = true;
        }

        if (hoursMinutes.seconds != 0) {
            if (shouldAddSpace) {
                textString += " ";
            }

            textString += (hoursMinutes.seconds + context.getString(R.string.time_s));
        }

        return textString;
    }

    /**
     * Starts from today's local midnight and adds the offset through Calendar, so offsets of 86400
     * or more land on a later day.
     */
    public static long geMillisPlusSecondsFromDayStart(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTimeInMillis();
    }

    public static boolean shouldAlarmBeDisabled() {
        return false;
    }

    public static HoursMinutes getRawSecondsFromDayStart() {
        return getRawSecondsFromDayStart(true);
    }

    /**
     * The comparison is strictly greater, so exactly 86400 is not counted as the next day.
     */
    public static boolean isOnNextDay(int seconds) {
        return seconds > SECONDS_IN_DAY;
    }

}
