package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.DateTime;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

/**
 * Adapter-like class that provides basic Ivy DateTime value encoding using
 * DateTime strings.
 */
public class DateTimeStringJaxbAdapter
{
  /**
   * Unmarshall XML DateTime string as Ivy DateTime.
   * Create an Ivy DateTime object from an XML Date-Time string.
   * @param xmlDateTime string representing the date-time value
   * @return corresponding Ivy DateTime object
   */
  public static DateTime parseDateTime(final String xmlDateTime)
  {
    Calendar calendar = DatatypeConverter.parseDateTime(xmlDateTime);
    // A non-Gregorian result is rebuilt from its instant in the default time zone, so its original
    // zone offset is not kept.
    if (calendar instanceof GregorianCalendar)
    {
      return new DateTime((GregorianCalendar) calendar);
    }
    else
    {
      GregorianCalendar gregorian = new GregorianCalendar();
      gregorian.setTime(calendar.getTime());
      return new DateTime(gregorian);
    }
  }

  /** 
   * Marshall an Ivy DateTime into a XML Date-Time string.
   * If the DateTime has no calendar, its date and time fields are printed in UTC.
   * @param ivyDateTime Ivy DateTime value
   * @return corresponding XML Date-Time string
   */
  public static String printDateTime(final DateTime ivyDateTime)
  {
    Calendar calendar = ivyDateTime.toCalendar();
    if (calendar == null)
    {
      calendar = new GregorianCalendar();
      // Clearing drops the current milliseconds, which setting only year through second would
      // otherwise leave in the printed value.
      calendar.clear();
      calendar.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
      calendar.set(Calendar.YEAR, ivyDateTime.getYear());
      // Calendar months are zero-based: Ivy month 12 becomes Calendar.MONTH 11, December.
      calendar.set(Calendar.MONTH, ivyDateTime.getMonth() - 1);
      calendar.set(Calendar.DAY_OF_MONTH, ivyDateTime.getDay());
      calendar.set(Calendar.HOUR_OF_DAY, ivyDateTime.getHours());
      calendar.set(Calendar.MINUTE, ivyDateTime.getMinutes());
      calendar.set(Calendar.SECOND, ivyDateTime.getSeconds());
    }

    return DatatypeConverter.printDateTime(calendar);
  }

}
