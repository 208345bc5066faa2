/*
 * Static helpers that convert the scripting Date to and from the XML Schema date text form through
 * DatatypeConverter.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Date;

import jakarta.xml.bind.DatatypeConverter;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Used by the Date object
 * 
 * @see XmlJavaTypeAdapter
 */
public class DateStringJaxbAdapter {

  public static Date parseDate(String xmlDate) {
    Calendar c = DatatypeConverter.parseDate(xmlDate);
    // A Gregorian result is passed whole to Date; any other Calendar is reduced to its instant
    // through getTime.
    if (c instanceof GregorianCalendar) {
      return new Date((GregorianCalendar) c);
    }
    return new Date(c.getTime());
  }

  public static String printDate(Date ivyDate) {
    Calendar cl = ivyDate.toCalendar();
    // When the Date has no calendar, one is built in UTC from its fields. Calendar months start at
    // zero, so month 3 is set as 2.
    if (cl == null) {
      cl = new GregorianCalendar();
      cl.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
      cl.set(GregorianCalendar.YEAR, ivyDate.getYear());
      cl.set(GregorianCalendar.MONTH, ivyDate.getMonth() - 1);
      cl.set(GregorianCalendar.DAY_OF_MONTH, ivyDate.getDay());
    }
    return DatatypeConverter.printDate(cl);
  }

}
