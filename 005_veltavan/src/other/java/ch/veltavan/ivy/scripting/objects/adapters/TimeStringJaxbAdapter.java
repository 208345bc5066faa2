/*
 * Static helpers that convert the scripting Time to and from the XML Schema time text form through
 * DatatypeConverter. Parsing shifts the result by one hour when the parsed zone and the local
 * default zone disagree about daylight saving time.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

import jakarta.xml.bind.DatatypeConverter;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Used by the Time object
 * 
 * @see XmlJavaTypeAdapter
 */
public class TimeStringJaxbAdapter {

  public static Time parseTime(String xmlTime) {
    Calendar c = DatatypeConverter.parseTime(xmlTime);
    // The offset from calculateDaylightAdjustment is added to the parsed instant in both branches
    // below.
    int difference = calculateDaylightAdjustment(c);
    if (c instanceof GregorianCalendar) {
      return new Time(new Date(c.getTimeInMillis() + difference));
    } 
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(c.getTime());
    return new Time(new Date(c.getTimeInMillis() + difference));
  }

  public static String printTime(Time ivyTime) {
    GregorianCalendar calendar = new GregorianCalendar();
    // Only a default Time is printed in UTC; any other Time uses the local default zone.
    // Milliseconds are zeroed, so the current time's milliseconds do not carry into the output.
    if (IvyDefaultValues.isDefaultObject(ivyTime)) {
      calendar.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
    }
    calendar.set(GregorianCalendar.HOUR_OF_DAY, ivyTime.getHours());
    calendar.set(GregorianCalendar.MINUTE, ivyTime.getMinutes());
    calendar.set(GregorianCalendar.SECOND, ivyTime.getSeconds());
    calendar.set(GregorianCalendar.MILLISECOND, 0);
    return DatatypeConverter.printTime(calendar);
  }

  private static int calculateDaylightAdjustment(Calendar c) {
    Date time = c.getTime();
    // The local daylight state is taken for the current moment, and the remote state for the
    // parsed instant. If local time is in summer time and the parsed zone is not, the result is
    // 3,600,000 ms and one hour is added; in the reverse case one hour is subtracted.
    boolean localDayLight = TimeZone.getDefault().inDaylightTime(new Date());
    boolean remoteDayLight = c.getTimeZone().inDaylightTime(time);
    if (localDayLight == remoteDayLight) {
      return 0;
    } 
    if (localDayLight && !remoteDayLight) {
      return 60 * 60 * 1000;
    } 
      return -60 * 60 * 1000;
  }

}
