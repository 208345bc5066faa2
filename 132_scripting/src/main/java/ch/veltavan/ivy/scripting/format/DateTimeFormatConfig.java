/*
 * Reuses the date configuration's type dispatch, but for style types it builds a date-and-time
 * formatter and applies the one configured style to both parts.
 */
package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.scripting.format.impl.DateFormatter;
import ch.veltavan.ivy.scripting.format.impl.Formatter;

import java.text.DateFormat;
import java.util.Locale;

public class DateTimeFormatConfig extends DateFormatConfig
{
  public DateTimeFormatConfig(Anything formatConfig)
  {
    super(formatConfig);
  }

  @Override
  public Formatter getFormatter(int style, Locale locale)
  {
    return new DateFormatter(DateFormat.getDateTimeInstance(style, style, locale));
  }
}
