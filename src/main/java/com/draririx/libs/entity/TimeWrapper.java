package com.draririx.libs.entity;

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
   * Uses 365-day years and no leap days. Each field is cast to short, so a count above 32767
   * wraps. Example: 90061 s gives 1 day, 1 h, 1 min, 1 s. Millis is always reset to 0.
   */
  public TimeWrapper setSeconds(long seconds)
  {
    this.years = (short) (seconds / (365 * 24 * 60 * 60));
    seconds = seconds % (365 * 24 * 60 * 60);

    this.days = (short) (seconds / (24 * 60 * 60));
    seconds = seconds % (24 * 60 * 60);

    this.hours = (short) (seconds / (60 * 60));
    seconds = seconds % (60 * 60);

    this.minutes = (short) (seconds / (60));
    this.seconds = (short) (seconds % 60);
    this.millis = 0;

    return this;
  }

  public long getTotalDays()
  {
    // Computed in int from the short fields, so it matches the 365-day split done in setSeconds.
    return years * 365 + days;
  }
}
