/*
 * Converts between Ivy DateTime and GregorianCalendar for JAXB, mapping null to null in both
 * directions.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.DateTime;

import java.util.GregorianCalendar;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class DateTimeJaxbAdapter extends XmlAdapter<GregorianCalendar, DateTime>
{
  @Override
  public DateTime unmarshal(final GregorianCalendar v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    return new DateTime(v);
  }

  @Override
  public GregorianCalendar marshal(final DateTime v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    if (v.toCalendar() instanceof GregorianCalendar)
    {
      return (GregorianCalendar) v.toCalendar();
    }
    else
    {
      // Reached when toCalendar gives null or a non-Gregorian calendar: the new calendar uses the
      // JVM default zone and copies only the instant from toJavaDate.
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(v.toJavaDate());
      return calendar;
    }
  }
}
