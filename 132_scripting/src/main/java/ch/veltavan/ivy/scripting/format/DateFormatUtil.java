/*
 * Derives default date, time and date-time patterns from the locale's DateFormat styles. Date
 * patterns come from the SHORT style, with every year field widened to four digits by tokenizing
 * the pattern. Time patterns come from the MEDIUM style and are made 24-hour by swapping the hour
 * field and stripping the AM/PM marker. A null locale means the default locale.
 */
package ch.veltavan.ivy.scripting.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class DateFormatUtil
{
  private static final Pattern HOURS_PATTERN = Pattern.compile("h(?!')"); //12-hour field, replaced by the 24-hour field
  private static final Pattern AM_PM_MARKER_PATTERN = Pattern.compile("([\\s\\.])?(a)([\\s\\.])?"); //strip AM/PM marker
  
  /**
   * Rebuilds the pattern token by token and replaces any run of y with exactly four. For example
   * "dd.MM.yy" splits into dd . MM . yy and becomes "dd.MM.yyyy". Quoted literals are whole tokens
   * starting with a quote, so their letters stay as they are.
   */
  protected static String to4YearDigit(String javaDateFormatPattern)
  {
    String[] tokens = splitFormatPattern(javaDateFormatPattern);
    StringBuilder builder = new StringBuilder(javaDateFormatPattern.length());
    for (String token : tokens)
    {
      if (token.startsWith("y"))
      {
        builder.append("yyyy");
      }
      else
      {
        builder.append(token);
      }
    }
    return builder.toString();
  }

  /**
   * Cuts the pattern into runs of one repeated character, with each quoted literal as one token
   * including its quotes. For example "d 'at' y" yields d, space, 'at', space, y. Null or empty
   * input gives an empty array.
   */
  static String[] splitFormatPattern(final String formatPattern)
  {
    if (formatPattern == null || formatPattern.length() == 0)
    {
      return ArrayUtils.EMPTY_STRING_ARRAY;
    }
    final char[] c = formatPattern.toCharArray();
    final List<String> list = new ArrayList<>();
    int tokenStart = 0;
    char currentType = c[tokenStart];
    boolean literalText = false;
    for (int pos = tokenStart; pos < c.length; pos++)
    {
      boolean doSplit = false;
      char type = c[pos];
      // An opening quote forces a cut before it unless it is the first character, and turns on
      // literal mode so the characters inside are not compared.
      if (type == '\'')
      {
        doSplit = pos != 0;
        if (literalText)
        {
          // On the closing quote, step past it so the quote stays inside the literal token being
          // cut. The next character then becomes currentType and starts a new token.
          pos++;
          type = (pos < c.length) ? c[pos] : type;
        }
        literalText = !literalText;
      }
      if (doSplit || !literalText)
      {
        if (doSplit || type != currentType)
        {
          list.add(new String(c, tokenStart, pos - tokenStart));
          tokenStart = pos;
          currentType = type;
        }
      }
    }
    // Emits the final token, which the loop never closes; nothing is left if a closing quote at
    // the end already moved the start to the end.
    if (c.length - tokenStart > 0)
    {
      list.add(new String(c, tokenStart, c.length - tokenStart));
    }
    return list.toArray(new String[list.size()]);
  }

  public static String getDefaultDateFormatPattern(Locale locale)
  {
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    // toPattern exists only on SimpleDateFormat, hence the cast.
    SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
    return to4YearDigit(format.toPattern());
  }

  public static String getDefaultDateTimeFormatPattern(Locale locale)
  {
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
    SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
    // The year widening runs over the date pattern and the 24-hour conversion over the time
    // pattern before they are joined, so the joining space is kept.
    return to4YearDigit(dateFormat.toPattern()) + " " + toDefaultTimeFormatPattern(timeFormat.toPattern());
  }

  public static String getDefaultTimeFormatPattern(Locale locale)
  {
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    SimpleDateFormat format = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
    return toDefaultTimeFormatPattern(format.toPattern());
  }

  /**
   * For example "h:mm:ss a" becomes "H:mm:ss a" and then "H:mm:ss", because the marker is removed
   * together with its preceding space. Each h becomes H, so "hh" gives "HH". The last step trims
   * the horizontal whitespace the removal leaves at either end.
   */
  protected static String toDefaultTimeFormatPattern(String pattern)
  {
    pattern = HOURS_PATTERN.matcher(pattern).replaceAll("H");
    pattern = AM_PM_MARKER_PATTERN.matcher(pattern).replaceAll("");
    return pattern.replaceAll("(^\\h*)|(\\h*$)", "");
  }

}
