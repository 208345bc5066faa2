package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Date;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

/**
 * Adapter-like class that parses or marshals Date, using a String representation.
 */
public class DateStringJaxbAdapter
{

  /**
   * Unmarshall XML Date string as Ivy Date.
   * @param xmlDate string representing a date value
   * @return corresponding Ivy Date object
   */
  public static Date parseDate(final String xmlDate)
  {
    Calendar calendar = DatatypeConverter.parseDate(xmlDate);

    // Only a GregorianCalendar is passed on whole; any other Calendar is reduced to its instant,
    // dropping its time zone.
    if (calendar instanceof GregorianCalendar)
    {
      return new Date((GregorianCalendar) calendar);
    }
    else
    {
      return new Date(calendar.getTime());
    }
  }

  /** 
   * Marshall an Ivy Date into a XML Date string.
   * If the Date has no calendar, its year, month and day are printed in UTC.
   * @param ivyDate Ivy Date object
   * @return corresponding XML Date string
   */
  public static String printDate(final Date ivyDate)
  {
    Calendar calendar = ivyDate.toCalendar();
    if (calendar == null)
    {
      calendar = new GregorianCalendar();
      calendar.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
      calendar.set(Calendar.YEAR, ivyDate.getYear());
      // Calendar months are zero-based, the Ivy month one-based: Ivy month 3 sets Calendar.MONTH
      // 2, which is March.
      calendar.set(Calendar.MONTH, ivyDate.getMonth() - 1);
      calendar.set(Calendar.DAY_OF_MONTH, ivyDate.getDay());
    }

    return DatatypeConverter.printDate(calendar);
  }
}
