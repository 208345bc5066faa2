package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.DateJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.objects.util.Mutable;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents the abstract specification of a date. Instances of this class are
 * unmodifiable (immutable).<br>
 *
 */
@Mutable(false)
@PublicAPI
@XmlJavaTypeAdapter(DateJaxbAdapter.class)
public final class Date implements IIvyDataObject, Comparable<Date>
{
  private static final long serialVersionUID = 1L;

  /**
   * Static reference to a Date object denoting an uninitialized date (the value is January, 1st, 1 of the gregorian calendar).
   */
  @PublicAPI
  public static final Date UNINITIALIZED_DATE = new Date(1, 1, 1);

  /**
   * Same value as UNINITIALIZED_DATE; the two constants differ only by reference, and equals()
   * treats them as equal.
   */
  @PublicAPI
  public static final Date INVALID = new Date(1, 1, 1);

  /**
   * Local-time midnight of 1970-01-01 in milliseconds. Subtracting it counts from local midnight,
   * so a date at local midnight gives whole days, e.g. in a UTC+1 zone this is -3600000.
   */
  private static final long TIME_ZONE_CORRECTURE = new GregorianCalendar(1970, 0, 1, 0, 0, 0).getTimeInMillis();

  /** The year, e.g. 2014 */
  private int year;

  /** The month, e.g. 1 = January */
  private int month;

  /** The day of the month */
  private int day;

  /** The calendar backing this date */
  private transient GregorianCalendar calendar;

  /**
   * ISO needs a year of four or more digits; month and day take any number of digits and are not
   * range-checked here.
   */
  public static final Pattern ISO_PATTERN = Pattern.compile("(\\d\\d\\d\\d+)-(\\d+)-(\\d+)");
  public static final Pattern EURO_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d\\d\\d\\d+)");
  /**
   * Constructor. Time will be set to actual system date.
   */
  @PublicAPI
  public Date()
  {
    // The current time of day is cleared so only today's date remains.
    this(toDateCalendar(new GregorianCalendar()));
  }

  private static GregorianCalendar toDateCalendar(GregorianCalendar cal)
  {
    // AM_PM, HOUR and HOUR_OF_DAY are all cleared; if one stayed set, the calendar could still
    // derive the hour from it.
    cal.clear(Calendar.AM_PM);
    cal.clear(Calendar.HOUR);
    cal.clear(Calendar.HOUR_OF_DAY);
    cal.clear(Calendar.MINUTE);
    cal.clear(Calendar.SECOND);
    cal.clear(Calendar.MILLISECOND);
    return cal;
  }

  /**
   * Constructor
   * @param _year The year
   * @param _month The month
   * @param _day The day
   */
  @PublicAPI
  public Date(int _year, int _month, int _day)
  {
    // Months are 1-based here, Calendar months 0-based. The calendar is lenient, so (2020, 13, 1)
    // rolls over to 2021-01-01.
    this(new GregorianCalendar(_year, _month - 1, _day));
  }

  /**
   * Constructor
   * @param literal The date literal
   */
  @PublicAPI
  public Date(String literal)
  {
    boolean successful = false;
    try
    {
      // A '-' anywhere selects ISO; such a string is never tried as dd.mm.yyyy. A null literal
      // throws NullPointerException here.
      if (literal.indexOf('-') >= 0)
      {
        Matcher matcher = ISO_PATTERN.matcher(literal);
        if (matcher.matches())
        {
          successful = true;
          year = Integer.parseInt(matcher.group(1));
          month = Integer.parseInt(matcher.group(2));
          day = Integer.parseInt(matcher.group(3));
        }
      }
      else 
      {
        Matcher matcher = EURO_PATTERN.matcher(literal);
        if (matcher.matches())
        {
          successful = true;
          day = Integer.parseInt(matcher.group(1));
          month = Integer.parseInt(matcher.group(2));
          year = Integer.parseInt(matcher.group(3));
        }
      }
    } catch (NumberFormatException ex)
    {
      // Only digit groups too large for int reach this path, e.g. a twelve-digit year. Text that
      // does not match throws IllegalArgumentException below.
      throw new IllegalStateException("Could not parse date '"+literal+"'. ", ex);
    }

    if (successful)
    {
      // Lenient calendar: "2021-02-30" becomes 2021-03-02, and normalize() overwrites the parsed
      // fields with the rolled values.
      calendar = new GregorianCalendar(year, month - 1, day);
      normalize();
    }
    else
    {
      throw new IllegalArgumentException("Illegal date format '"+literal+"'. Expected yyyy-mm-dd or dd.mm.yyyy.");
    }
  }

  /**
   * Constructor
   * @param _calendar an existing GregorianCalendar
   */
  @PublicAPI
  public Date(GregorianCalendar _calendar)
  {
    // The calendar is copied and may carry a time of day. Later changes to the caller's calendar
    // do not affect this date.
    calendar = _calendar == null ? null : (GregorianCalendar) _calendar.clone();
    normalize();
  }

  /**
   * Constructor 
   * @param _date an existing normal Date from Java
   */
  @PublicAPI
  public Date(java.util.Date _date)
  {
    GregorianCalendar tempCal = new GregorianCalendar();
    tempCal.setTime(_date);
    calendar = toDateCalendar(tempCal);
    normalize();
  }

  /**
   * private method to update year, month and day from the calendar
   */
  private void normalize()
  {
    // The calendar is transient and rebuilt from year, month and day after Java deserialization.
    // It may still be null, and every calendar use below checks for this.
    if (calendar != null)
    {
      year = calendar.get(Calendar.YEAR);
      month = calendar.get(Calendar.MONTH) + 1;
      day = calendar.get(Calendar.DAY_OF_MONTH);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    calendar = new GregorianCalendar(year, month - 1, day);
  }

  /**
   * @return the year
   */
  @PublicAPI
  public int getYear()
  {
    return year;
  }

  /**
   * @return the month
   */
  @PublicAPI
  public int getMonth()
  {
    return month;
  }

  /**
   * @return the day
   */
  @PublicAPI
  public int getDay()
  {
    return day;
  }

  /**
   * @return the weekday as number (Sunday = 1, Monday = 2, etc...)
   */
  @PublicAPI
  public int getDayOfWeek()
  {
    // 0 when no calendar is present.
    return calendar == null ? 0 : calendar.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Adds durations to a date and returns a new date.
   * 
   * @param duration duration
   * @return new date object
   */
  @PublicAPI
  public Date add(Duration duration)
  {
    // Without a calendar the date cannot be shifted and is returned unchanged.
    if (calendar == null)
    {
      return this;
    }

    GregorianCalendar newCal = (GregorianCalendar) calendar.clone();
    // Years, months and days are added in this order. 2020-01-31 plus 1 month and 1 day gives
    // 2020-02-29 and then 2020-03-01.
    newCal.add(Calendar.YEAR, duration.getYears());
    newCal.add(Calendar.MONTH, duration.getMonths());
    newCal.add(Calendar.DATE, duration.getDays());
    return new Date(newCal);
  }

  /**
   * Subtracts durations to a date (add negative duration) and returns a new date.
   * 
   * @param duration duration
   * @return new date object
   */
  @PublicAPI
  public Date minus(Duration duration)
  {
    if (calendar == null)
    {
      return this;
    }

    GregorianCalendar newCal = (GregorianCalendar) calendar.clone();
    // Same order as add(), with every part negated.
    newCal.add(Calendar.YEAR, -duration.getYears());
    newCal.add(Calendar.MONTH, -duration.getMonths());
    newCal.add(Calendar.DATE, -duration.getDays());
    return new Date(newCal);
  }
  
  /**
   * The number of seconds between this date and the other date. If the remainder
   * beyond full days is at most 1 hour, it will be cut off. If the remainder is
   * 23 hours or more, the number of days will be increased by 1.
   * 
   * @param date the date to subtract
   * @return the difference as duration
   */
  @PublicAPI
  public Duration minus(Date date)
  {
    // Midnight to midnight across a daylight saving change is 23 or 25 hours, so the raw
    // difference is not always a whole number of days.
    long secs = toNumber() - date.toNumber();

    long delta = Math.abs(secs) % (24 * 3600);
    
    //two days split
    if(delta == 0)
    {
      return new Duration(secs);
    }

    //days - one hour > 0 -> round
    if (delta <= 3601)
    {
      return new Duration( (secs >=0 ? secs-delta : secs+delta) );
    }

    //round up remainders of about 23 hours or more to a full day
    if (delta >= 3600 * 24 - 3601)
    {
      return new Duration( (secs >=0 ? secs+3600*24-delta : secs-3600*24+delta) );
    }
      
    return new Duration(secs);
  }
  
  /**
   * calculates the time difference between now and this date. 
   * If the difference is less than an hour, this will return a duration of 0.
   * @return the time difference between now to this date.
   */
  @PublicAPI
  public Duration getDurationFromNow()
  {
    return this.minus(new Date());
  }

  /**
   * Calculates the difference in seconds between this date and January 1, 1970.
   * This will always return a full day, e.g. 12. October 2007 00:00:00 - 01.01.1970 00:00:00
   * 
   * @return seconds since January 1, 1970
   */
  @PublicAPI
  public long toNumber()
  {
    // Seconds from local midnight of 1970-01-01. The calendar's time of day, if any, is included.
    // Without a calendar the result is 0.
    return calendar == null ? 0L : (calendar.getTimeInMillis() - TIME_ZONE_CORRECTURE) / 1000;
  }

  /**
   * Compares the date with another date
   * @param otherDate The other date
   * @return The comparison result (try <, <=, ==, >=, > if the other date is bigger, smaller or equal)
   */
  @PublicAPI
  @Override
  public int compareTo(Date otherDate)
  {
    // A date without a calendar sorts before any date that has one. Otherwise only year, month and
    // day decide. A null argument throws NullPointerException.
    if (calendar == null)
    {
      return otherDate.calendar == null ? 0 : -1;
    }
    return (year != otherDate.year) ? (year < otherDate.year ? -1 : 1) : (month != otherDate.month) ? (month < otherDate.month ? -1 : 1)
            : (day != otherDate.day) ? (day < otherDate.day ? -1 : 1) : 0;
  }

  /**
   * Returns the string representation of the date ("yyyy-mm-dd")
   * @return The string representation of the date ("yyyy-mm-dd")
   */
  @PublicAPI
  @Override
  public String toString()
  {
    // Only the constant itself prints empty by reference. INVALID and new Date(1, 1, 1) print
    // "0001-01-01".
    if (this == UNINITIALIZED_DATE)
    {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    // Years 0 to 999 are padded to four digits, e.g. 7 becomes "0007" and 42 becomes "0042".
    if (year < 1000 && year >= 0)
    {
      if (year < 10)
        sb.append("000");
      else if (year < 100)
        sb.append("00");
      else
        sb.append("0");
    }
    sb.append(year);
    sb.append('-');
    if (month < 10)
    {
      sb.append('0');
    }
    sb.append(month);
    sb.append('-');
    if (day < 10)
    {
      sb.append('0');
    }
    sb.append(day);
    return sb.toString();
  }

  /**
   * Converts the date to a Java Date
   * @return The java date
   */
  @PublicAPI
  public java.util.Date toJavaDate()
  {
    // INVALID is checked before UNINITIALIZED_DATE; both are matched by reference only.
    if (this == INVALID)
    {
      return IvyInvalidValues.getInvalidValue(java.util.Date.class);
    }
    if (this == UNINITIALIZED_DATE)
    {
      return IvyDefaultValues.getDefaultObject(java.util.Date.class);
    }
    return calendar == null ? null : calendar.getTime();
  }

  /**
   * Converts the date to a java Calendar
   * @return The java Calendar
   */
  @PublicAPI
  public Calendar toCalendar()
  {
    if (this == INVALID)
    {
      return IvyInvalidValues.getInvalidValue(Calendar.class);
    }
    if (this == UNINITIALIZED_DATE)
    {
      return IvyDefaultValues.getDefaultObject(Calendar.class);
    }
    // A copy is returned so callers cannot change the calendar backing this immutable date.
    return calendar == null ? null : (Calendar) calendar.clone();
  }

  /**
   * Formats this date with the default format. See
   * {@link ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment#format(String, Object)} for more
   * details about pattern format.
   * 
   * @return String representation of this date and the current locale as defined in Ivy hierarchy.
   */
  @PublicAPI
  public String format()
  {
    // A null format name selects the default format.
    return format(null);
  }

  /**
   * Returns a string representation of the object for the current locale as defined in Ivy
   * hierarchy.
   * 
   * @return the formatted date
   * @param formatName The java similar format pattern e.g. "EEEE, yyyy.MM.dd".
   * @see ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment#format(String, Object)
   */
  @PublicAPI
  public String format(String formatName)
  {
    return IIvyScriptObjectEnvironment.current().format(formatName, this);
  }

  /**
   * Compares the objects for equality. Returns <code>true</code> if and only if <code>anotherDate</code> != <code>null</code> and objects 
   * represent the same date (i. e. year, month, day are equal).
   * @param anotherDate 
   * @return true if the objects are equal
   */
  @PublicAPI
  @Override
  public boolean equals(Object anotherDate)
  {
    if (this == anotherDate)
    {
      return true;
    }
    if (anotherDate instanceof Date)
    {
      Date other = (Date) anotherDate;
      // Only year, month and day count, matching hashCode(). The calendar and its time of day are
      // ignored.
      return new EqualsBuilder().append(this.year, other.year).append(this.month, other.month)
              .append(this.day, other.day).isEquals();
    }
    return false;
  }

  /**
   * @return a hash code value for this object. 
   * The value is based on the year, the month and the day
   */
  @PublicAPI
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(17, 3).append(this.year).append(this.month).append(this.day).toHashCode();
  }

  /**
   * Clones the date object.<br>
   * If this = {@link #UNINITIALIZED_DATE} or {@link #INVALID}, this will be return.
   */
  @PublicAPI
  @Override
  public Date clone()
  {
    // The constants keep their identity. Other clones are rebuilt from the fields, which drops any
    // time of day and restores a calendar lost in deserialization.
    if (this == UNINITIALIZED_DATE || this == INVALID)
    {
      return this;
    }
    return new Date(this.year, this.month, this.day);
  }

  /**
   * Accepts the visitor and passes itself to it.
   * @see IIvyObjectVisitor#visitDate(Date)
   */
  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitDate(this);
  }

  /**
   * Returns a deep clone of this Date.<BR>
   * Same as the {@link #clone()} method.
   */
  @Override
  public Date deepClone()
  {
    return this.clone();
  }
}
