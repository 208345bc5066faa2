/*
 * Turns values into text with fixed default formats. Strings pass through, numbers use locale
 * number formats without grouping, and date-like values use cached FastDateFormat instances built
 * from DateFormatUtil patterns. format chooses a date, time or date-time format from the value's
 * type. formatDate always uses the date format and also accepts epoch milliseconds and date
 * strings.
 */
package ch.veltavan.ivy.scripting.format;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.util.Pair;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.time.FastDateFormat;

public class DefaultFormatUtil
{
  /**
   * Keyed by a kind tag (the script Date, Time or DateTime class) plus a locale. computeIfAbsent
   * builds each entry once, and FastDateFormat is thread-safe, so one instance serves all callers.
   */
  private static final ConcurrentHashMap<Pair<Class<?>, Locale>, FastDateFormat> cachedFormats = new ConcurrentHashMap<>();

  /**
   *
   * @param obj
   * @param locale Locale used to format the object
   * @return a string using default formatting
   */
  public static String format(Object obj, Locale locale)
  {
    if (obj == null)
    {
      return "";
    }
    // Null and strings are handled before the locale is resolved, so their result never depends on
    // it.
    if (obj instanceof String)
    {
      return (String) obj;
    }
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    if (obj instanceof Number)
    {
      // Grouping is off and fraction digits are capped by type. A Float 1234.5678 in an English
      // locale gives 1234.57, a Double keeps up to ten places, and other numbers get no practical
      // cap.
      NumberFormat format = NumberFormat.getInstance(locale);
      format.setGroupingUsed(false);
      if (obj instanceof Float)
      {
        format.setMaximumFractionDigits(2);
      }
      else if (obj instanceof Double)
      {
        format.setMaximumFractionDigits(10);
      }
      else
      {
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
      }
      return format.format(obj);
    }
    if (obj instanceof Date)
    {
      Format format = getDefaultDateFormat(locale);
      return format.format(((Date) obj).toJavaDate());
    }
    // java.sql.Date and java.sql.Time extend java.util.Date, so they must be tested before the
    // java.util.Date branch below, which would otherwise give them the date-time format. A
    // Timestamp does reach that branch.
    if (obj instanceof java.sql.Date)
    {
      Format format = getDefaultDateFormat(locale);
      return format.format(obj);
    }
    if (obj instanceof Time)
    {
      Format format = getDefaultTimeFormat(locale);
      return format.format(((Time) obj).toJavaDate());
    }
    if (obj instanceof java.sql.Time)
    {
      Format format = getDefaultTimeFormat(locale);
      return format.format(obj);
    }
    if (obj instanceof DateTime)
    {
      Format format = getDefaultDateTimeFormat(locale);
      return format.format(((DateTime) obj).toJavaDate());
    }
    if (obj instanceof java.util.Date || obj instanceof Calendar)
    {
      Format format = getDefaultDateTimeFormat(locale);
      return format.format(obj);
    }
    return obj.toString();
  }

  /**
   *
   * @param obj
   * @param locale Locale used to format the Date, {@link Locale#getDefault()} if null.
   * @return a string using default date formatting
   */
  public static String formatDate(Object obj, Locale locale)
  {
    if (obj == null)
    {
      return "";
    }
    Format format = getDefaultDateFormat(locale);
    if (obj instanceof Date)
    {
      return format.format(((Date) obj).toJavaDate());
    }
    if (obj instanceof DateTime)
    {
      return format.format(((DateTime) obj).toJavaDate());
    }
    if (obj instanceof java.util.Date || obj instanceof Calendar)
    {
      return format.format(obj);
    }
    // A number is read as milliseconds since the epoch, so 0 renders 1 January 1970 in the default
    // time zone.
    if (obj instanceof Number)
    {
      return format.format(new java.util.Date(((Number)obj).longValue()));
    }
    if (obj instanceof String)
    {
      return formatDate((String) obj, locale);
    }
    return "";
  }

  /**
   * Parses first with the locale's four-digit-year date pattern and falls back to building a
   * script Date from the text. An IllegalArgumentException from any step gives an empty string.
   */
  private static String formatDate(String str, Locale locale)
  {
    Format format = getDefaultDateFormat(locale);
    try
    {
      java.util.Date tdate;

      try
      {
        SimpleDateFormat parseFormat = new SimpleDateFormat(DateFormatUtil.getDefaultDateFormatPattern(locale));
        tdate = parseFormat.parse(str);
      }
      catch (ParseException e)
      {
        tdate = new Date(str).toJavaDate();
      }

      return format.format(tdate);
    }
    catch (IllegalArgumentException iae)
    {
      return "";
    }
  }

  private static Format getDefaultDateFormat(Locale locale)
  {
    Pair<Class<?>, Locale> key = new Pair<>(Date.class, locale);

    // Date, time and date-time formats share one cache and differ only in the class used as the
    // key, so each locale holds at most three entries.
    return cachedFormats.computeIfAbsent(key, k -> createDefaultDateFormat(locale));
  }

  private static FastDateFormat createDefaultDateFormat(Locale locale)
  {
    return FastDateFormat.getInstance(DateFormatUtil.getDefaultDateFormatPattern(locale), locale);
  }

  public static FastDateFormat getDefaultTimeFormat(Locale locale)
  {
    Pair<Class<?>, Locale> key = new Pair<>(Time.class, locale);

    return cachedFormats.computeIfAbsent(key, k -> createDefaultTimeFormat(locale));
  }

  private static FastDateFormat createDefaultTimeFormat(Locale locale)
  {
    return FastDateFormat.getInstance(DateFormatUtil.getDefaultTimeFormatPattern(locale), locale);
  }

  public static FastDateFormat getDefaultDateTimeFormat(Locale locale)
  {
    Pair<Class<?>, Locale> key = new Pair<>(DateTime.class, locale);

    return cachedFormats.computeIfAbsent(key, k -> createDefaultDateTimeFormat(locale));
  }

  private static FastDateFormat createDefaultDateTimeFormat(Locale locale)
  {
    return FastDateFormat.getInstance(DateFormatUtil.getDefaultDateTimeFormatPattern(locale), locale);
  }
}
