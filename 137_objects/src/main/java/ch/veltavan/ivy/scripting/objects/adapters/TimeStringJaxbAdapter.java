package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

/**
 * Adapter-like class that parses or marshals Time values as a String.
 */
public class TimeStringJaxbAdapter
{
  /**
   * Unmarshall XML Time as Ivy Time.
   * Create an Ivy Time object from an XML Time string.
   * If the daylight saving state of the parsed time zone differs from the one of the process,
   * the Time value is adjusted by positive or negative 1 hour.
   * @param xmlTime string representing a time value
   * @return corresponding Ivy Time object
   */
  public static Time parseTime(final String xmlTime)
  {
    Calendar calendar = DatatypeConverter.parseTime(xmlTime);
    // Shifts by one hour when DST differs between the process now and the parsed zone at its
    // instant; process in summer time and client in winter time adds 3600000 ms.
    int tzDifference = calculateDaylightAdjustment(calendar);

    if (calendar instanceof GregorianCalendar)
    {
      return new Time(new java.util.Date(calendar.getTimeInMillis() + tzDifference));
    }
    else
    {
      GregorianCalendar gregorian = new GregorianCalendar();
      gregorian.setTime(calendar.getTime());
      return new Time(new java.util.Date(calendar.getTimeInMillis() + tzDifference));
    }
  }

  /** 
   * Marshall an Ivy Time into a XML Time string with time zone.
   * A default Time value is printed in UTC.
   * @param ivyTime Ivy Time object
   * @return corresponding XML Time string
   */
  public static String printTime(final Time ivyTime)
  {
    GregorianCalendar calendar = new GregorianCalendar();
    // Only a default Time is pinned to UTC; any other value is printed in the process's default
    // time zone.
    if (IvyDefaultValues.isDefaultObject(ivyTime))
    {
      calendar.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
    }
    calendar.set(Calendar.HOUR_OF_DAY, ivyTime.getHours());
    calendar.set(Calendar.MINUTE, ivyTime.getMinutes());
    calendar.set(Calendar.SECOND, ivyTime.getSeconds());
    // Clears the milliseconds the new calendar took from the current clock.
    calendar.set(Calendar.MILLISECOND, 0);

    return DatatypeConverter.printTime(calendar);
  }

  /**
   * Convenience method to calculate the adjustment
   * @param input Time value
   * @return 0, or positive or negative 3600000 milliseconds adjustment
   */
  private static int calculateDaylightAdjustment(final Calendar input)
  {
    java.util.Date time = input.getTime();

    // The process side is checked at the current moment, not at the parsed instant.
    boolean dstProcess = TimeZone.getDefault().inDaylightTime(new java.util.Date());
    boolean dstClient = input.getTimeZone().inDaylightTime(time);

    if (dstProcess == dstClient)
    {
      return 0;
    }
    else if (dstProcess)
    {
      // on daylight and
      // off on client
      return 3600000;
    }
    else
    {
      // off on process
      // on client
      return -3600000;
    }
  }
}
