package com.draririx.libs.entity;

import com.draririx.libs.util.ClockUtils;

public class HoursMinutes
{
  public int hours, minutes, seconds;
  /**
   * When set, the hours value is not meant to be interpreted as an AM/PM time.
   */
  private boolean shouldNotConsiderAsAmPm;

  public HoursMinutes()
  {
    clear();
  }

  public HoursMinutes(int h, int m, int s)
  {
    this(h, m, s, false);
  }

  public HoursMinutes(int h, int m, int s, boolean shouldNotConsiderAsAmPm)
  {
    this.shouldNotConsiderAsAmPm = shouldNotConsiderAsAmPm;
    set(h, m, s);
  }

  public HoursMinutes(int totalSeconds)
  {
    this(totalSeconds, false);
  }

  public HoursMinutes(int totalSeconds, boolean shouldNotConsiderAsAmPm)
  {
    // Runs clear() first, so the AM/PM flag is reset before it is overwritten on the next line.
    this();
    this.shouldNotConsiderAsAmPm = shouldNotConsiderAsAmPm;
    setSeconds(totalSeconds);
  }

  public void set(HoursMinutes hoursMinutes)
  {
    this.set(hoursMinutes.hours, hoursMinutes.minutes, hoursMinutes.seconds);
    this.shouldNotConsiderAsAmPm = hoursMinutes.isShouldNotConsiderAsAmPm();
  }

  public void clear()
  {
    this.set(0, 0, 0);
    this.shouldNotConsiderAsAmPm = false;
  }

  /**
   * @return the shouldNotConsiderAsAmPm
   */
  public boolean isShouldNotConsiderAsAmPm()
  {
    return shouldNotConsiderAsAmPm;
  }

  public void set(int h, int m, int s)
  {
    this.hours = h;
    this.minutes = m;
    this.seconds = s;
  }

  /**
   * Splits a total into fields. Example: 3725 gives 1 h, 2 min, 5 s. Hours are not wrapped at 24,
   * and a negative total gives negative fields.
   */
  private void setSeconds(int seconds)
  {
    int hours = seconds / ClockUtils.SECONDS_IN_HOUR;
    int minutes = (seconds % ClockUtils.SECONDS_IN_HOUR) / ClockUtils.SECONDS_IN_MINUTE;
    int seconds_left = seconds % ClockUtils.SECONDS_IN_MINUTE;

    this.set(hours, minutes, seconds_left);
  }

  public int getTotalSeconds()
  {
    return ClockUtils.getTotalSeconds(this.hours, this.minutes, this.seconds);
  }

  /**
   * Retrieves amount of seconds between two hour/minutes
   * @param finishTime
   * @return int
   */
  public int getDurationTo(HoursMinutes finishTime)
  {
    int startTimeSeconds = this.getTotalSeconds();
    int stopTimeSeconds = finishTime.getTotalSeconds();

    // Equal times return 0, not a full day. Example: 23:00 to 01:00 gives 86400 + 3600 - 82800 =
    // 7200 seconds.
    if (startTimeSeconds <= stopTimeSeconds)
    {
      // start time is before or equal to end time -> it's the same day
      return stopTimeSeconds - startTimeSeconds;

    } else
    {
      // end time is on the next day
      return ClockUtils.SECONDS_IN_DAY + stopTimeSeconds - startTimeSeconds;
    }
  }
}
