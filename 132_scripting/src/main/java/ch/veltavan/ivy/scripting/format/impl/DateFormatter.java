/*
 * Formats date-like values with a JDK DateFormat. It first turns the scripting Date, DateTime and
 * Time objects, and Calendar, into java.util.Date, which DateFormat accepts.
 */
package ch.veltavan.ivy.scripting.format.impl;

import java.text.DateFormat;
import java.util.Calendar;

public class DateFormatter extends Formatter
{

  public DateFormatter(DateFormat dateformat)
  {
    super(dateformat);
  }

  @Override
  public String format(Object obj)
  {
    if (obj instanceof ch.veltavan.ivy.scripting.objects.Date)
    {
      obj = ((ch.veltavan.ivy.scripting.objects.Date) obj).toJavaDate();
    }
    else if (obj instanceof ch.veltavan.ivy.scripting.objects.DateTime)
    {
      obj = ((ch.veltavan.ivy.scripting.objects.DateTime) obj).toJavaDate();
    }
    else if (obj instanceof ch.veltavan.ivy.scripting.objects.Time)
    {
      obj = ((ch.veltavan.ivy.scripting.objects.Time) obj).toJavaDate();
    }
    else if (obj instanceof Calendar)
    {
      obj = ((Calendar) obj).getTime();
    }
    // Any other value, such as a java.util.Date, passes through unchanged, and null still yields
    // an empty string from Formatter.
    return super.format(obj);
  }

}
