package ch.veltavan.ivy.htmldialog.internal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Utility class for date format conversion.
 */
public class DateFormatUtil
{
  /**
   * Filled once in the static initializer. Keys are whole runs of one pattern letter as returned
   * by splitFormatPattern, so a run not listed here, such as "yyyyy", is not converted.
   */
  private static Map<String, String> javaToJQueryPattern = new HashMap<>();
  static
  {
    // A two-letter year becomes the two-digit form "y"; one, three and four letters mean the full
    // year and become the four-digit form "yy".
    javaToJQueryPattern.put("y", "yy");
    javaToJQueryPattern.put("yy", "y");
    javaToJQueryPattern.put("yyy", "yy");
    javaToJQueryPattern.put("yyyy", "yy");
    javaToJQueryPattern.put("M", "m");
    javaToJQueryPattern.put("MM", "mm");
    javaToJQueryPattern.put("MMM", "M");
    javaToJQueryPattern.put("MMMM", "MM");
    javaToJQueryPattern.put("D", "o");
    javaToJQueryPattern.put("DD", "oo");
    javaToJQueryPattern.put("DDD", "oo");
    javaToJQueryPattern.put("E", "D");
    javaToJQueryPattern.put("EE", "D");
    javaToJQueryPattern.put("EEE", "D");
    javaToJQueryPattern.put("EEEE", "DD");
  }

  /**
   * Converter from a SimpleDateFormat pattern to the JQuery alternative. Not all formats are supported
   *
   * @param pattern Java format pattern
   * @return converted JQuery format pattern
   */
  public static String toJQueryDateFormatPattern(String pattern)
  {
    // The pattern must not be null, because its length is read before splitFormatPattern checks
    // for null. Tokens with no mapping, such as "d", "." or quoted text, are copied unchanged.
    // Example: "dd.MM.yyyy" splits to dd . MM . yyyy and becomes "dd.mm.yy".
    StringBuilder sb = new StringBuilder(pattern.length());
    for (String token : splitFormatPattern(pattern))
    {
      String jQueryPattern = javaToJQueryPattern.get(token);
      if (jQueryPattern == null)
      {
        sb.append(token);
      }
      else
      {
        sb.append(jQueryPattern);
      }
    }
    return sb.toString();
  }

  /**
   * Replaces every year run of any length with "yyyy". Example: "M/d/yy" becomes "M/d/yyyy".
   * Quoted tokens start with a quote, so a "y" inside them stays as it is.
   */
  protected static String to4YearDigit(String pattern)
  {
    String[] tokens = splitFormatPattern(pattern);
    StringBuilder sb = new StringBuilder(pattern.length());
    for (String token : tokens)
    {
      if (token.startsWith("y"))
      {
        // every year token becomes a 4 digit year
        token = "yyyy";
      }
      sb.append(token);
    }
    return sb.toString();
  }

  /**
   * Splits the pattern into runs of one repeated character. A quoted section is kept whole with
   * its quotes, and a doubled quote "''" becomes a token of its own. Example: "dd.MM.yyyy" gives
   * dd, ., MM, ., yyyy. A null or empty pattern gives an empty array.
   */
  static String[] splitFormatPattern(String pattern)
  {
    if (pattern == null || pattern.length() == 0)
    {
      return ArrayUtils.EMPTY_STRING_ARRAY;
    }
    char[] b = pattern.toCharArray();
    List<String> list = new ArrayList<String>();
    int secFrom = 0;
    char patternLetter = b[secFrom];
    boolean inCitation = false;
    for (int to = secFrom; to < b.length; to++)
    {
      boolean startCitation = false;
      char curr = b[to];
      if (curr == '\'')
      {
        // A quote at index 0 does not split, because splitting there would add an empty token.
        startCitation = to != 0;
        boolean possibleEscape = inCitation;
        if (possibleEscape)
        {
          // Moves past the closing quote so that it ends up in the quoted token. The next
          // character then becomes patternLetter and starts a new token.
          to++;// now we jump over the closing quote
          curr = (to < b.length) ? b[to] : curr;
        }
        inCitation = !inCitation;    
      }
      // Characters inside quotes never start a new token.
      if (!startCitation && inCitation)
      {
        continue;
      }
      if (startCitation || curr != patternLetter)
      {
        list.add(new String(b, secFrom, to - secFrom));
        secFrom = to;
        patternLetter = curr;
      }
    }
    // Adds the last run, or the rest of an unclosed quote.
    if (b.length - secFrom > 0)
    {
      list.add(new String(b, secFrom, b.length - secFrom));
    }
    return list.toArray(new String[list.size()]);
  }

  public static String getDefaultDateFormatPattern(Locale locale)
  {
    if (locale == null)
    {
      // A null locale falls back to the JVM default locale.
      locale = Locale.getDefault();
    }
    SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
            locale);
    // The locale's SHORT pattern often has a two-digit year, so it is widened to four digits.
    return to4YearDigit(format.toPattern());
  }
}
