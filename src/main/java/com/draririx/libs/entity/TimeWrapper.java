/*
 * Breaks a duration in seconds into years, days, hours, minutes and seconds, and can turn years
 * and days back into a day count. Each field is a short, and each unit is counted separately, with
 * no carrying across units.
 */
package com.draririx.libs.entity;

import com.draririx.libs.util.ClockUtils;

public class TimeWrapper
{
  public short millis;
  public short seconds;
  public short minutes;
  public short hours;
  public short days;
  public short years;

  public TimeWrapper()
  {
  }

  /**
   * Works from the largest unit down. Each step stores the quotient and keeps only the remainder,
   * so each smaller field gets what the larger ones left. The result is cast to short, and millis
   * is reset to 0. The method returns this, so calls can be chained.
   */
  public TimeWrapper setSeconds(long seconds)
  {
    this.years = (short) (seconds / ClockUtils.SECONDS_IN_YEAR);
    seconds = seconds % ClockUtils.SECONDS_IN_YEAR;

    this.days = (short) (seconds / ClockUtils.SECONDS_IN_DAY);
    seconds = seconds % ClockUtils.SECONDS_IN_DAY;

    this.hours = (short) (seconds / ClockUtils.SECONDS_IN_HOUR);
    seconds = seconds % ClockUtils.SECONDS_IN_HOUR;

    this.minutes = (short) (seconds / ClockUtils.SECONDS_IN_MINUTE);
    this.seconds = (short) (seconds % ClockUtils.SECONDS_IN_MINUTE);
    this.millis = 0;

    return this;
  }

  public long getTotalDays()
  {
    // Counts every year as 365 days. For example, years 2 and days 10 give 740.
    return years * 365 + days;
  }
}
