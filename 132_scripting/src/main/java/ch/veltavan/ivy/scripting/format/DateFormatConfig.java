/*
 * Builds date formatters from a stored format configuration. The type is read case-insensitively
 * and falls back to DEFAULT. getFormatter picks one of three: a pattern formatter, a script
 * formatter, or a locale style formatter. The style case goes through the overridable
 * getFormatter(int, Locale), so a subclass can change the built instance and keep the dispatch.
 */
package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.scripting.format.impl.DateFormatter;
import ch.veltavan.ivy.scripting.format.impl.DateScriptFormatter;
import ch.veltavan.ivy.scripting.format.impl.Formatter;
import ch.veltavan.ivy.scripting.format.impl.ScriptFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class DateFormatConfig extends FormatConfig
{
  public DateFormatConfig(Anything formatConfig)
  {
    super(formatConfig);
  }

  public DateAndTimeFormatType getType()
  {
    return getType(DateAndTimeFormatType.class, DateAndTimeFormatType.DEFAULT);
  }

  @Override
  public boolean hasType(String type)
  {
    // Compares the text with every constant name, ignoring case, so "pattern" and "PATTERN" both
    // match; a null type matches nothing.
    return Arrays.stream(DateAndTimeFormatType.values()).map(DateAndTimeFormatType::name)
            .anyMatch(name -> name.equalsIgnoreCase(type));
  }

  @Override
  public IFormatter getFormatter(Locale locale)
  {
    DateAndTimeFormatType type = getType();
    // PATTERN and SCRIPT carry style -1, which DateFormat rejects with an
    // IllegalArgumentException, so both must be handled before the style branch. A missing pattern
    // key gives an empty pattern.
    if (type == DateAndTimeFormatType.PATTERN)
    {
      return getFormatter(getPattern(), locale);
    }
    if (type == DateAndTimeFormatType.SCRIPT)
    {
      return getScriptFormatter(locale);
    }
    return getFormatter(type.getStyle(), locale);
  }

  @Override
  protected ScriptFormatter getScriptFormatter(Locale locale)
  {
    return new DateScriptFormatter(getScript(), locale);
  }

  /**
   * Builds a date-only instance for a DateFormat style constant. getFormatter(Locale) calls this
   * for every style type, so an override changes all of them.
   */
  public Formatter getFormatter(int style, Locale locale)
  {
    return new DateFormatter(DateFormat.getDateInstance(style, locale));
  }

  @Override
  public IFormatter getFormatter(String pattern, Locale locale)
  {
    return new DateFormatter(new SimpleDateFormat(pattern, locale));
  }
}
