/*
 * Overrides the style-based factory of DateFormatConfig so that output is time-only. It wraps the
 * JDK time instance for the given DateFormat style and locale in a DateFormatter.
 */
package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.scripting.format.impl.DateFormatter;
import ch.veltavan.ivy.scripting.format.impl.Formatter;

import java.text.DateFormat;
import java.util.Locale;

public class TimeFormatConfig extends DateFormatConfig
{

  public TimeFormatConfig(Anything formatConfig)
  {
    super(formatConfig);
  }

  @Override
  public Formatter getFormatter(int style, Locale locale)
  {
    return new DateFormatter(DateFormat.getTimeInstance(style, locale));
  }
}
