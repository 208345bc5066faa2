/*
 * Wraps JDK date values in scripting date objects before the format script sees them.
 */
package ch.veltavan.ivy.scripting.format.impl;

import java.util.Locale;

public class DateScriptFormatter extends ScriptFormatter
{

  public DateScriptFormatter(String rawScript, Locale locale)
  {
    super(rawScript, locale);
  }

  @Override
  public String format(Object obj)
  {
    // java.sql.Time is tested first because it is itself a java.util.Date and would otherwise
    // become a DateTime.
    if (obj instanceof java.sql.Time)
    {
      obj = new ch.veltavan.ivy.scripting.objects.Time((java.sql.Time) obj);
    }
    else if (obj instanceof java.util.Date)
    {
      obj = new ch.veltavan.ivy.scripting.objects.DateTime((java.util.Date) obj);
    }
    return super.format(obj);
  }

}
