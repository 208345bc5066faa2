/*
 * Static helpers that convert the scripting DateTime to and from the XML Schema dateTime text form
 * through DatatypeConverter. Parsing always ends in a DateTime built from a GregorianCalendar.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.DateTime;

import jakarta.xml.bind.DatatypeConverter;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Used by the DateTime object
 * 
 * @see XmlJavaTypeAdapter
 */
public class DateTimeStringJaxbAdapter {

  public static DateTime parseDateTime(String xmlDateTime) {
    Calendar c = DatatypeConverter.parseDateTime(xmlDateTime);
    if (c instanceof GregorianCalendar) {
      return new DateTime((GregorianCalendar) c);
    } 
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(c.getTime());
    return new DateTime(gc);
  }

  public static String printDateTime(DateTime ivyDateTime) {
    Calendar cl = ivyDateTime.toCalendar();
    // When the DateTime has no calendar, one is built in UTC from its fields. clear() runs first
    // and zeroes every field, milliseconds included, so nothing from the current time leaks into
    // the output. Months start at zero here, so month 12 becomes 11.
    if (cl == null) {
      cl = new GregorianCalendar();
      cl.clear();
      cl.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
      cl.set(GregorianCalendar.YEAR, ivyDateTime.getYear());
      cl.set(GregorianCalendar.MONTH, ivyDateTime.getMonth() - 1);
      cl.set(GregorianCalendar.DAY_OF_MONTH, ivyDateTime.getDay());
      cl.set(GregorianCalendar.HOUR_OF_DAY, ivyDateTime.getHours());
      cl.set(GregorianCalendar.MINUTE, ivyDateTime.getMinutes());
      cl.set(GregorianCalendar.SECOND, ivyDateTime.getSeconds());
    }
    return DatatypeConverter.printDateTime(cl);
  }
}
