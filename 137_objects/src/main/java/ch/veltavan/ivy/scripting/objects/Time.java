package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.TimeJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Helps to manage dates and times.<br>
 * It's primarily used to represent time values of the BPM/ivyCore runtime.<br>
 * <br>
 * The time is stored internally as hours, minutes and seconds (normalized to 24:00:00)<br>
 *
 * @ivy.pageType formal
 *
 */
@Mutable(false)
@PublicAPI
@XmlJavaTypeAdapter(TimeJaxbAdapter.class)
public final class Time
        implements IIvyDataObject, Comparable<Time>
{

  /**
   * Represents an undefined time value.
   */
  @PublicAPI
  public final static Time UNINITIALIZED_TIME = new Time(0, 0, 0);

  /**
   * This is an invalid Time value. An invalid value is an expected input which is not handled by a task or it is an expected value coming from a task but
   * could not be handled by the next task
   */
  @PublicAPI
  public final static Time INVALID = new Time(0, 0, 0);

  private static final long serialVersionUID = 1L;

  private int hours;

  private int minutes;

  private int seconds;
  /**
   * Normalizes the different time parts (hours, minutes and seconds) so that seconds and minutes lie within 0..59.<br>
   * The parts may also be negative before normalization.<br>
   * The time value is also normalized to 24:00.<br>
   * <br>
   */
  private void normalize()
  {
    // Java's / and % truncate toward zero, so a negative count leaves a negative remainder that
    // the next step corrects. Example: seconds -90 gives minutes -1 and seconds -30, then seconds
    // 30 and minutes -2, still -90 seconds in total.
    if (seconds >= 60 || seconds < -60)
    {
      minutes += seconds / 60;
      seconds %= 60;
    }
    if (seconds < 0)
    {
      seconds += 60;
      minutes -= 1;
    }
    if (minutes >= 60 || minutes < -60)
    {
      hours += minutes / 60;
      minutes %= 60;
    }
    if (minutes < 0)
    {
      minutes += 60;
      hours -= 1;
    }

    // Hours wrap to a 24-hour day, so the day overflow is dropped. Example: Time(23, 59, 61)
    // normalizes to 00:00:01, and hours -25 becomes -1 and then 23.
    if (hours >= 24 || hours < -24)
    {
      hours %= 24;
    }
    while (hours < 0)
    {
      hours += 24;
    }
  }

  /**
   * Creates a Time from specific hours, minutes and seconds.
   *
   * @param _hours
   * @param _minutes
   * @param _seconds
   */
  @PublicAPI
  public Time(int _hours, int _minutes, int _seconds)
  {
    seconds = _seconds;
    minutes = _minutes;
    hours = _hours;
    normalize();
  }
  /**
   * Creates a time from now, i.e. the currents time of day (24h format).
   */
  @PublicAPI
  public Time()
  {
    // Calendar fields are already in range, so no normalize() is needed. The same holds for the
    // Date constructor.
    GregorianCalendar cal = new GregorianCalendar();
    hours = cal.get(Calendar.HOUR_OF_DAY);
    minutes = cal.get(Calendar.MINUTE);
    seconds = cal.get(Calendar.SECOND);
  }

  /**
   * Constructs a time from its String representation in the format hh:mm:ss or hh:mm.<br>
   * e.g. 09:45:00
   *
   * @param literal The string representation of this time. Must be parsable.
   */
  @PublicAPI
  public Time(String literal)
  {
    try
    {
      Matcher m = PATTERN.matcher(literal);
      if (m.matches())
      {
        hours = Integer.parseInt(m.group(1));
        minutes = Integer.parseInt(m.group(2));
        // Group 3 is absent for "hh:mm", so seconds keep their default of 0. The pattern allows no
        // sign, but large parts are normalized: "25:61" becomes 02:01:00.
        String s = m.group(3);
        if (s != null)
        {
          seconds = Integer.parseInt(s);
        }
        normalize();
        return;
      }
    }
    catch (NumberFormatException ex)
    {
      // Digit runs too long for an int end up here as an IllegalStateException. Text that does not
      // match the pattern throws IllegalArgumentException below.
      throw new IllegalStateException("Could not parse time '" + literal + "'. ", ex);
    }
    throw new IllegalArgumentException("Illegal time format '" + literal
            + "'. Expected hh:mm:ss or hh:mm");
  }

  /**
   * Creates a new instance with time information from specific Date object of java.util package.
   *
   * @param _date
   */
  @PublicAPI
  public Time(java.util.Date _date)
  {
    GregorianCalendar cal = new GregorianCalendar();
    // Fields are read in the default time zone of the calendar.
    cal.setTime(_date);
    hours = cal.get(Calendar.HOUR_OF_DAY);
    minutes = cal.get(Calendar.MINUTE);
    seconds = cal.get(Calendar.SECOND);
  }
  /**
   * Returns the amount of hours overflowed to a day.
   * @return currently hours of this instance
   */
  @PublicAPI
  public int getHours()
  {
    return hours;
  }

  /**
   * Returns the amount of minutes overflowed to an hour.
   * e.g. If minutes is only 61, the return value is 1 because after the first 60 minutes, the hour property overflows to one and
   * another minute is left.
   * @return currently minutes of this instance
   */
  @PublicAPI
  public int getMinutes()
  {
    return minutes;
  }

  /**
   * Returns the amount of seconds overflowed to one minute.
   *
   * @return currently seconds of this instance
   */
  @PublicAPI
  public int getSeconds()
  {
    return seconds;
  }

  /**
   * Adds the specified delta-time to this time object.
   * @param duration The delta time added to this time.
   * @return the new calculated Time object.
   */
  @PublicAPI
  public Time add(Duration duration)
  {
    // Sums may fall outside their ranges or be negative. The constructor normalizes them and wraps
    // past midnight: 23:00:00 plus 2 hours gives 01:00:00.
    return new Time(hours + duration.getHours(),
                    minutes + duration.getMinutes(),
                    seconds + duration.getSeconds());
  }
  /**
   * Subtracts the specified delta-time from this time object.
   * @param duration the amount of this specific time removed from this time.
   * @return the new calculated Time object.
   */
  @PublicAPI
  public Time minus(Duration duration)
  {
    // The constructor normalizes the differences and wraps before midnight.
    return new Time(hours - duration.getHours(),
                    minutes - duration.getMinutes(),
                    seconds - duration.getSeconds());
  }
  /**
   * Determines the seconds from the given time to this time.
   * @param other the time subtracted from this time.
   * @return the difference as a duration in seconds.
   */
  @PublicAPI
  public Duration minus(Time other)
  {
    // No wrap is applied, so the result is negative when other is later. Example: 01:00:00 minus
    // 23:00:00 gives -79200 seconds.
    return new Duration(toNumber() - other.toNumber());
  }
  /**
   * Calculates the amount of seconds of this time character.
   * @return The complete amount of seconds. Leading hours in this is respected.
   */
  @PublicAPI
  public int toNumber()
  {
    // After normalization this lies in 0..86399 and is unique per time, which keeps hashCode()
    // consistent with equals().
    return (seconds + 60 * minutes + 3600 * hours);
  }
  /**
   * Compares this Time instance with the specified object and indicates if they are equal.<br>
   * If they both represent the same point in time, i.e. the same hours, minutes and seconds,
   * their amount of seconds is the same, too.
   * @param object the object to compare with
   * @return true, if both objects are equal, else false.
   */
  @Override
  @PublicAPI
  public boolean equals(Object object)
  {
    if ((object != null) && (getClass() == object.getClass()))
    {
      if ((this.hours == ((Time) object).hours)
              && (this.minutes == ((Time) object).minutes)
              && (this.seconds == ((Time) object).seconds))
      {
        return true;
      }
    }
    return false;
  }
  @Override
  @PublicAPI
  public int hashCode()
  {
    return toNumber();
  }

  /**
   * Returns a java.util.Date instance from this instance.
   * @return Depending on this instance it returns one of the following.
   * <ul>
   * <li>The Date resulting from the hours, minutes and seconds of this instance</li>
   * <li><code>IvyDefaultValues.getDefaultObject(java.util.Date.class)</code> if this instance is UNINITIALIZIED</li>
   * <li><code>IvyInvalidValues.getInvalidValue(java.util.Date.class)</code> if this instance is INVALID</li>
   * </ul>
   */
  @PublicAPI
  public java.util.Date toJavaDate()
  {
    // Both constants hold 00:00:00 and are equal by equals(), so only identity tells them apart. A
    // new Time(0, 0, 0) takes the normal path.
    if (this == INVALID)
    {
      return IvyInvalidValues.getInvalidValue(java.util.Date.class);
    }
    if (this == UNINITIALIZED_TIME)
    {
      return IvyDefaultValues.getDefaultObject(java.util.Date.class);
    }
    // The date part comes from the new calendar, i.e. the current day. Milliseconds are cleared so
    // the result holds whole seconds only.
    GregorianCalendar cal = new GregorianCalendar();
    cal.set(Calendar.HOUR_OF_DAY, hours);
    cal.set(Calendar.MINUTE, minutes);
    cal.set(Calendar.SECOND, seconds);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }


  /**
   * Returns a formatted String representation of this Time using the default format
   * of the current script object environment.
   *
   * @return the formatted String representation of this Time.
   * @see #format(String)
   */
  @PublicAPI
  public String format()
  {
    return format(null);
  }

  /**
   * Returns a formatted String representation of this Time according to a specific format.<br>
   * <br>
   * If no format is passed, the default format is used.<br>
   * The formatting is done by the current script object environment.
   *
   * @param pattern The format which controls the appearance of the resulting String representation.
   * @return a formatted String representation of this Time
   * @see #format()
   */
  @PublicAPI
  public String format(String pattern)
  {
    return IIvyScriptObjectEnvironment.current().format(pattern, this);
  }

  /**
   * Compares the Time to a specific another Time.
   *
   * @param otherTime The Time to compare with.
   * @return Zero if they represent the same point in time, -1 if this Time is before the specified Time and 1 if it is after the specified Time.
   */
  @Override
  @PublicAPI
  public int compareTo(Time otherTime)
  {
    // Fields are normalized, so comparing hours, then minutes, then seconds orders times the same
    // way as toNumber(). The two constants compare as 0 with each other and with any 00:00:00.
    return hours != otherTime.hours ? hours < otherTime.hours ? -1 : 1 : minutes != otherTime.minutes ? minutes < otherTime.minutes ? -1 : 1 : seconds != otherTime.seconds ? seconds < otherTime.seconds ? -1 : 1 : 0;
  }

  /**
   * Переменная, содержащая в себе паттерн для распознавания формата времени.
   */
  public static final Pattern PATTERN = Pattern.compile("(\\d+):(\\d+)(?::(\\d+))?");

  @Override
  @PublicAPI
  public String toString()
  {
    // Identity check only. INVALID and any other midnight value print as "00:00:00".
    if (this == UNINITIALIZED_TIME)
    {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    if (hours < 10) sb.append('0');
    sb.append(hours);
    sb.append(':');
    if (minutes < 10) sb.append('0');
    sb.append(minutes);
    sb.append(':');
    if (seconds < 10) sb.append('0');
    sb.append(seconds);

    return sb.toString();
  }

  @Override
  @PublicAPI
  public Time clone()
  {
    // Returning the constants themselves keeps the identity checks in toString() and toJavaDate()
    // working for clones.
    if (this == UNINITIALIZED_TIME)
    {
      return this;
    }
    if (this == INVALID)
    {
      return this;
    }
    return new Time(hours, minutes, seconds);
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitTime(this);
  }

  @Override
  public Time deepClone()
  {
    return clone();
  }
}
