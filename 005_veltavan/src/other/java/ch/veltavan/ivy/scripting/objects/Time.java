package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.TimeJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to store a time in hours, minutes and seconds. Values are
 * normalized to a time of day, so the hours wrap around at 24.
 */
@PublicAPI
@Mutable(false)
@XmlJavaTypeAdapter(TimeJaxbAdapter.class)
public final class Time implements IIvyDataObject, Comparable<Time>
{

  /**
   * Sentinels are told apart only by identity (==) in toJavaDate, toString and clone. By equals,
   * hashCode and compareTo both match each other and any plain 00:00:00.
   */
  @PublicAPI 
  public static final Time UNINITIALIZED_TIME = new Time(0,0,0);
  @PublicAPI 
  public static final Time INVALID = new Time(0,0,0);

  private static final long serialVersionUID = 1L;

  private int hours;
  private int minutes;
  private int seconds;
  
  /*
   * Format is: hh:mm or hh:mm:ss
   */
  public final static java.util.regex.Pattern PATTERN = java.util.regex.Pattern
          .compile("(\\d+):(\\d+)(?::(\\d+))?");

  /**
   * This function creates a time
   * 
   * @param newHours the hours
   * @param newMinutes the minutes
   * @param newSeconds the seconds
   */
  @PublicAPI 
  public Time(int newHours, int newMinutes, int newSeconds)
  {
    seconds = newSeconds;
    minutes = newMinutes;
    hours = newHours;
    normalize();
  }

  /**
   * The default constructor. Creates a time set to the current time of day.
   */
  @PublicAPI 
  public Time()
  {
      // Calendar fields are already in range, so normalize is not called.
      GregorianCalendar cal = new GregorianCalendar();
      hours = cal.get (Calendar.HOUR_OF_DAY);
      minutes = cal.get (Calendar.MINUTE);
      seconds = cal.get (Calendar.SECOND);
  }
  
  /**
   * Creates a time from a "hh:mm" or "hh:mm:ss" time string  
   */
  @PublicAPI 
  public Time(String literal)
  {
    try
    {
      // matches() requires the whole string to fit. No sign is allowed, so negative parts cannot
      // be parsed, while any digit count and leading zeros are accepted.
      Matcher m = PATTERN.matcher(literal);
      if (!m.matches())
      {
        // Thrown outside the catch, so a format mismatch reaches callers as
        // IllegalArgumentException.
        throw new IllegalArgumentException("Illegal time format '" + literal
                + "'. Expected hh:mm:ss or hh:mm");
      }
      hours = Integer.parseInt(m.group(1));
      minutes = Integer.parseInt(m.group(2));
      String s = m.group(3);
      // Seconds are optional and stay 0 when absent.
      if (s!=null)
      {
        seconds = Integer.parseInt(s);
      }
      // Out-of-range parts wrap instead of failing, so "25:61" becomes 02:01:00.
      normalize();
    }
    catch (NumberFormatException ex)
    {
      // Only digit runs too long for an int reach this branch.
      throw new IllegalStateException("Could not parse time '" + literal + "'. ",
              ex);
    }
  }
  
  /**
   * Creates a time from a given Java date.
   */
  @PublicAPI
  public Time(Date date)
  {
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(date);
    hours = cal.get (Calendar.HOUR_OF_DAY);
    minutes = cal.get (Calendar.MINUTE);
    seconds = cal.get (Calendar.SECOND);
  }
  
  /**
   * Brings the fields into seconds and minutes 0..59 and hours 0..23. Java's % keeps the
   * dividend's sign, so each negative remainder is moved up by one unit afterwards. For example,
   * seconds -70 becomes minutes -1 and seconds -10, then seconds 50 and minutes -2. Time(0,0,-1)
   * gives 23:59:59 and Time(25,0,0) gives 01:00:00.
   */
  private void normalize()
  {
    // normalize seconds and minutes
    if (seconds >= 60 || seconds < -60)
    {
      minutes += seconds / 60;
      seconds %= 60;
    }
    if (seconds < 0)
    {
      seconds += 60;
      minutes--;
    }
    if (minutes >= 60 || minutes < -60)
    {
      hours += minutes / 60;
      minutes %= 60;
    }
    if (minutes < 0)
    {
      minutes += 60;
      hours--;
    }
    if (hours >= 24 || hours < -24)
    {
      hours %= 24;
    }
    // After the % step hours lies in -24..23, so at most one addition is needed.
    while (hours < 0)
    {
      hours += 24;
    }
  }

  /**
   * This function returns the hours of a time.
   * 
   * @return the hours of this time.
   */
  @PublicAPI 
  public int getHours()
  {
     return hours;
  }

  /**
   * This function returns the minutes of a time.
   * 
   * @return the minutes of this time.
   */
  @PublicAPI 
  public int getMinutes()
  {
    return minutes;
  }

  /**
   * @return the seconds of this time
   */
  @PublicAPI 
  public int getSeconds()
  {
    return seconds;
  }

  /**
   * This function adds a given duration to this time.
   * 
   * @param duration the length to add to this time.
   * @return a time object, which is the sum of this time and duration.
   */
  @PublicAPI 
  public Time add(Duration duration)
  {
    // Wraps at midnight: 23:00:00 plus two hours gives 01:00:00.
    return new Time(hours + duration.getHours(), minutes
            + duration.getMinutes(), seconds + duration.getSeconds());
  }

  /**
   * This function subtracts a given duration from this time.
   * 
   * @param duration the length to subtract from this time.
   * @return the diff of this time and duration.
   */
  @PublicAPI 
  public Time minus(Duration duration)
  {
    return new Time(hours - duration.getHours(), minutes
            - duration.getMinutes(), seconds - duration.getSeconds());
  }

  /**
   * This function return the number of seconds between two times.
   * 
   * @param time the time used to determine the length of the interval defined
   *        by this time and the argument time.
   * @return the number of seconds from this time to the time passed in.
   */
  @PublicAPI 
  public Duration minus(Time time)
  {
    // No wrap over midnight: 01:00:00 minus 23:00:00 gives -79200 seconds.
    return new Duration(toNumber() - time.toNumber());
  }

  /**
   * Determines the seconds between 00:00:00 and this time.
   * 
   * @return the number of seconds between 00:00:00 and this time.
   */
  @PublicAPI 
  public int toNumber()
  {
    // Ranges 0..86399 for a normalized time. Distinct times give distinct values, which keeps
    // hashCode consistent with equals.
    return seconds + 60 * minutes + 60 * 60 * hours;
  }

  /**
   * @param object
   * @return true, if the given object is a valid time object and refers to the
   *         same time. Otherwise false.
   */
  @Override
  @PublicAPI 
  public boolean equals(Object object)
  {
    if ( object != null && getClass() == object.getClass() 
           && this.hours == ((Time)object).hours 
           && this.minutes == ((Time)object).minutes
           && this.seconds == ((Time)object).seconds)
    {
      return true;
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
   * Converts this Time-object to a Java Date 
   * 
   * @return a java.util.Date object with the current date and this time
   */
  @PublicAPI 
  public Date toJavaDate()
  {
    if (this == INVALID)
    {
      return IvyInvalidValues.getInvalidValue(Date.class);
    }
    if (this == UNINITIALIZED_TIME)
    {
      return IvyDefaultValues.getDefaultObject(Date.class);
    }
    // Takes today's date in the default time zone. Milliseconds are cleared so only the seconds
    // count.
    GregorianCalendar cal = new GregorianCalendar();
    cal.set(Calendar.HOUR_OF_DAY, hours);
    cal.set(Calendar.MINUTE, minutes);
    cal.set(Calendar.SECOND, seconds);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * This function formats a time according to the default format.
   * 
   * @return The time as a string. 
   */
  @PublicAPI 
  public String format()
  {
    // A null format name is passed on to the environment as the default format.
    return format(null);
  }  
  
  /**
   * This function formats a time according to the named format.
   * @param formatName the named format definition
   * 
   * @return The time as a string. 
   */
  @PublicAPI 
  public String format(String formatName)
  {
    return IIvyScriptObjectEnvironment.current().format(formatName, this);
  }
  
  @PublicAPI 
  @Override
  public int compareTo(Time otherTime)
  {
    if (this.hours != otherTime.hours)
      return this.hours < otherTime.hours ? -1 : 1;
    if (this.minutes != otherTime.minutes)
      return this.minutes < otherTime.minutes ? -1 : 1;
    if (this.seconds != otherTime.seconds)
      return this.seconds < otherTime.seconds ? -1 : 1;
    return 0;
  }

  /**
   * @return The time as "hh:mm:ss".
   */
  @Override
  @PublicAPI 
  public java.lang.String toString()
  {
    // INVALID is not caught here and prints as "00:00:00".
    if(this==UNINITIALIZED_TIME)
    {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    // Padding yields two digits because normalized fields stay below 100.
    if(hours<10)
    {
      sb.append('0');
    }
    sb.append(hours);
    sb.append(':');
    if(minutes<10)
    {
      sb.append('0');
    }
    sb.append(minutes);
    sb.append(':');
    if(seconds<10)
    {
      sb.append('0');
    }
    sb.append(seconds);
    return sb.toString();
  }

  /**
   * @see ch.veltavan.ivy.scripting.objects.util.IIvyDataObject#acceptVisitor(ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor)
   */
  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitTime(this);
  }

  /**
   * @see ch.veltavan.ivy.scripting.objects.util.IIvyDataObject#deepClone()
   */
  @Override
  public Time deepClone()
  {
    return clone();
  }
  
  /* (non-Javadoc)
   * @see ch.veltavan.ivy.scripting.objects.util.IIvyDataObject#clone()
   */
  @Override
  @PublicAPI 
  public Time clone()
  {
    // Sentinels return themselves so identity checks still hold on the copy.
    if(this==UNINITIALIZED_TIME || this==INVALID)
    {
      return this;
    }
    return new Time(hours, minutes, seconds);
  }
}
