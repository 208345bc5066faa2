package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.DateTimeJaxbAdapter;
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
 * Represents a point in time: a date together with a time of day (second precision), in the local
 * time zone. Instances of this class are unmodifiable (immutable).
 */
@Mutable(false)
@PublicAPI
@XmlJavaTypeAdapter(DateTimeJaxbAdapter.class)
public final class DateTime implements IIvyDataObject, Comparable<DateTime>
{
  private static final long serialVersionUID = 1L;

  /**
   * Represents an undefined date time value (January 1st, 1 of the gregorian calendar, 00:00:00).
   */
  @PublicAPI
  public static final DateTime UNINITIALIZED_DATE_TIME = new DateTime(1, 1, 1, 0, 0, 0);

  /**
   * Same value as UNINITIALIZED_DATE_TIME; the two constants differ only by reference, and equals()
   * treats them as equal.
   */
  @PublicAPI
  public static final DateTime INVALID = new DateTime(1, 1, 1, 0, 0, 0);

  /**
   * ISO literal: yyyy-mm-dd hh:mm[:ss], date and time separated by a blank or a 'T'. A date without a
   * time does not match (that is a Date literal).
   */
  public static final Pattern ISO_PATTERN = Pattern.compile("(\\d\\d\\d\\d+)-(\\d+)-(\\d+)[ T](\\d+):(\\d+)(?::(\\d+))?");

  /**
   * European literal: dd.mm.yyyy hh:mm[:ss].
   */
  public static final Pattern EURO_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d\\d\\d\\d+) (\\d+):(\\d+)(?::(\\d+))?");

  private int year;
  private int month;
  private int day;
  private int hours;
  private int minutes;
  private int seconds;

  /**
   * Creates a date time of now (seconds precision).
   */
  @PublicAPI
  public DateTime()
  {
    this(new GregorianCalendar());
  }

  /**
   * Creates a date time out of its parts. The parts may lie outside their ranges; they are rolled
   * over like a lenient calendar does, e.g. (2020, 12, 31, 24, 0, 0) is 2021-01-01 00:00:00.
   *
   * @param _year the year
   * @param _month the month (1 = January)
   * @param _day the day of the month
   * @param _hours the hour of the day (24h)
   * @param _minutes the minutes
   * @param _seconds the seconds
   */
  @PublicAPI
  public DateTime(int _year, int _month, int _day, int _hours, int _minutes, int _seconds)
  {
    this(new GregorianCalendar(_year, _month - 1, _day, _hours, _minutes, _seconds));
  }

  /**
   * Creates a date time out of a date and a time of day.
   *
   * @param date the date
   * @param time the time of day
   */
  @PublicAPI
  public DateTime(Date date, Time time)
  {
    this(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
  }

  /**
   * Parses a date time literal, in the format yyyy-mm-dd hh:mm[:ss] or dd.mm.yyyy hh:mm[:ss].
   *
   * @param literal the date time literal
   */
  @PublicAPI
  public DateTime(String literal)
  {
    int[] parts;
    try
    {
      parts = parse(literal);
    }
    catch (NumberFormatException ex)
    {
      throw new IllegalStateException("Could not parse date time '" + literal + "'. ", ex);
    }
    if (parts == null)
    {
      throw new IllegalArgumentException("Illegal date time format '" + literal
              + "'. Expected yyyy-mm-dd hh:mm:ss or dd.mm.yyyy hh:mm:ss.");
    }
    setFields(new GregorianCalendar(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5]));
  }

  /**
   * Creates a date time from a java date (also a java.sql.Timestamp); milliseconds are dropped.
   *
   * @param _date the java date
   */
  @PublicAPI
  public DateTime(java.util.Date _date)
  {
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(_date);
    setFields(cal);
  }

  /**
   * Creates a date time from a calendar, read in the calendar's time zone.
   *
   * @param _calendar the calendar
   */
  @PublicAPI
  public DateTime(Calendar _calendar)
  {
    setFields(_calendar);
  }

  private static int[] parse(String literal)
  {
    // A '-' selects ISO; such a string is never tried in the European form.
    if (literal.indexOf('-') >= 0)
    {
      Matcher matcher = ISO_PATTERN.matcher(literal);
      if (matcher.matches())
      {
        return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)),
                Integer.parseInt(matcher.group(5)), parseSeconds(matcher.group(6))};
      }
      return null;
    }
    Matcher matcher = EURO_PATTERN.matcher(literal);
    if (matcher.matches())
    {
      return new int[] {Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(2)),
              Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(4)),
              Integer.parseInt(matcher.group(5)), parseSeconds(matcher.group(6))};
    }
    return null;
  }

  private static int parseSeconds(String group)
  {
    return group == null ? 0 : Integer.parseInt(group);
  }

  private void setFields(Calendar cal)
  {
    year = cal.get(Calendar.YEAR);
    month = cal.get(Calendar.MONTH) + 1;
    day = cal.get(Calendar.DAY_OF_MONTH);
    hours = cal.get(Calendar.HOUR_OF_DAY);
    minutes = cal.get(Calendar.MINUTE);
    seconds = cal.get(Calendar.SECOND);
  }

  private GregorianCalendar createCalendar()
  {
    GregorianCalendar cal = new GregorianCalendar(year, month - 1, day, hours, minutes, seconds);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  @PublicAPI
  public int getYear()
  {
    return year;
  }

  /**
   * @return the month (1 = January)
   */
  @PublicAPI
  public int getMonth()
  {
    return month;
  }

  /**
   * @return the day of the month
   */
  @PublicAPI
  public int getDay()
  {
    return day;
  }

  @PublicAPI
  public int getHours()
  {
    return hours;
  }

  @PublicAPI
  public int getMinutes()
  {
    return minutes;
  }

  @PublicAPI
  public int getSeconds()
  {
    return seconds;
  }

  /**
   * @return the weekday as number (Sunday = 1, Monday = 2, etc...)
   */
  @PublicAPI
  public int getDayOfWeek()
  {
    return createCalendar().get(Calendar.DAY_OF_WEEK);
  }

  /**
   * @return the date part of this date time
   */
  @PublicAPI
  public Date getDate()
  {
    return new Date(year, month, day);
  }

  /**
   * @return the time part of this date time
   */
  @PublicAPI
  public Time getTime()
  {
    return new Time(hours, minutes, seconds);
  }

  /**
   * Adds a duration: first years, months and days on the calendar (so adding a month keeps the time
   * of day across daylight saving changes), then hours, minutes and seconds.
   *
   * @param duration the duration to add
   * @return a new date time
   */
  @PublicAPI
  public DateTime add(Duration duration)
  {
    GregorianCalendar cal = createCalendar();
    cal.add(Calendar.YEAR, duration.getYears());
    cal.add(Calendar.MONTH, duration.getMonths());
    cal.add(Calendar.DATE, duration.getDays());
    cal.add(Calendar.HOUR_OF_DAY, duration.getHours());
    cal.add(Calendar.MINUTE, duration.getMinutes());
    cal.add(Calendar.SECOND, duration.getSeconds());
    return new DateTime(cal);
  }

  /**
   * Subtracts a duration (adds the negated duration, in the same order as {@link #add(Duration)}).
   *
   * @param duration the duration to subtract
   * @return a new date time
   */
  @PublicAPI
  public DateTime minus(Duration duration)
  {
    GregorianCalendar cal = createCalendar();
    cal.add(Calendar.YEAR, -duration.getYears());
    cal.add(Calendar.MONTH, -duration.getMonths());
    cal.add(Calendar.DATE, -duration.getDays());
    cal.add(Calendar.HOUR_OF_DAY, -duration.getHours());
    cal.add(Calendar.MINUTE, -duration.getMinutes());
    cal.add(Calendar.SECOND, -duration.getSeconds());
    return new DateTime(cal);
  }

  /**
   * @param other the date time to subtract
   * @return the difference in seconds as duration; negative if other is later
   */
  @PublicAPI
  public Duration minus(DateTime other)
  {
    return new Duration(toNumber() - other.toNumber());
  }

  /**
   * @return the duration from now until this date time; negative if this date time lies in the past
   */
  @PublicAPI
  public Duration getDurationFromNow()
  {
    return this.minus(new DateTime());
  }

  /**
   * @return the seconds since January 1, 1970 00:00:00 UTC
   */
  @PublicAPI
  public long toNumber()
  {
    return Math.floorDiv(createCalendar().getTimeInMillis(), 1000L);
  }

  /**
   * @return the java date of this date time, or the default/invalid java value for the constants
   */
  @PublicAPI
  public java.util.Date toJavaDate()
  {
    if (this == INVALID)
    {
      return IvyInvalidValues.getInvalidValue(java.util.Date.class);
    }
    if (this == UNINITIALIZED_DATE_TIME)
    {
      return IvyDefaultValues.getDefaultObject(java.util.Date.class);
    }
    return createCalendar().getTime();
  }

  /**
   * @return a new calendar of this date time, or the default/invalid java value for the constants
   */
  @PublicAPI
  public Calendar toCalendar()
  {
    if (this == INVALID)
    {
      return IvyInvalidValues.getInvalidValue(Calendar.class);
    }
    if (this == UNINITIALIZED_DATE_TIME)
    {
      return IvyDefaultValues.getDefaultObject(Calendar.class);
    }
    return createCalendar();
  }

  /**
   * Formats this date time with the default format of the current script object environment.
   *
   * @return the formatted date time
   */
  @PublicAPI
  public String format()
  {
    return format(null);
  }

  /**
   * @param formatName the java similar format pattern e.g. "yyyy.MM.dd HH:mm", or a format name
   * @return the formatted date time
   * @see ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment#format(String, Object)
   */
  @PublicAPI
  public String format(String formatName)
  {
    return IIvyScriptObjectEnvironment.current().format(formatName, this);
  }

  @PublicAPI
  @Override
  public int compareTo(DateTime other)
  {
    int[] mine = {year, month, day, hours, minutes, seconds};
    int[] others = {other.year, other.month, other.day, other.hours, other.minutes, other.seconds};
    for (int i = 0; i < mine.length; i++)
    {
      if (mine[i] != others[i])
      {
        return mine[i] < others[i] ? -1 : 1;
      }
    }
    return 0;
  }

  @PublicAPI
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object instanceof DateTime other)
    {
      return compareTo(other) == 0;
    }
    return false;
  }

  @PublicAPI
  @Override
  public int hashCode()
  {
    int result = year;
    result = 31 * result + month;
    result = 31 * result + day;
    result = 31 * result + hours;
    result = 31 * result + minutes;
    return 31 * result + seconds;
  }

  /**
   * @return "yyyy-mm-dd hh:mm:ss", or an empty string for {@link #UNINITIALIZED_DATE_TIME}
   */
  @PublicAPI
  @Override
  public String toString()
  {
    if (this == UNINITIALIZED_DATE_TIME)
    {
      return "";
    }
    return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hours, minutes, seconds);
  }

  /**
   * If this is {@link #UNINITIALIZED_DATE_TIME} or {@link #INVALID}, this is returned.
   */
  @PublicAPI
  @Override
  public DateTime clone()
  {
    if (this == UNINITIALIZED_DATE_TIME || this == INVALID)
    {
      return this;
    }
    return new DateTime(year, month, day, hours, minutes, seconds);
  }

  @Override
  public DateTime deepClone()
  {
    return clone();
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitDateTime(this);
  }
}
