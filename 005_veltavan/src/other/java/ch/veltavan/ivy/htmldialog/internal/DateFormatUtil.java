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
 * Helper for date format.
 *
 */
public class DateFormatUtil {
  /**
   * The map is filled only in the static block below and is only read afterwards. Keys are whole
   * tokens as produced by splitFormatPattern.
   */
  private static Map<String, String> javaToJQueryPattern = new HashMap<>();

  static {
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
   * The pattern must not be null, because its length is read before splitting. Tokens missing from
   * the map, such as "dd" or separators, pass through unchanged. For example, "dd.MM.yy" gives
   * "dd.mm.y".
   */
  public static String toJQueryDateFormatPattern(String javaDateFormatPattern) {
    StringBuilder builder = new StringBuilder(javaDateFormatPattern.length());
    String[] tokens = splitFormatPattern(javaDateFormatPattern);
    for (String token : tokens) {
      String jQueryToken = javaToJQueryPattern.get(token);
      if (jQueryToken == null) {
        builder.append(token);
      } else {
        builder.append(jQueryToken);
      }
    }
    return builder.toString();
  }

  /**
   * Replaces every year token of the given pattern with a four digit year token.
   */
  public static String to4YearDigit(String javaDateFormatPattern) {
    String[] tokens = splitFormatPattern(javaDateFormatPattern);
    StringBuilder builder = new StringBuilder(javaDateFormatPattern.length());
    for (String token : tokens) {
      if (token.startsWith("y")) {
        builder.append("yyyy");
      } else {
        builder.append(token);
      }
    }
    return builder.toString();
  }

  /**
   * <p>
   * Do not yet use this method for other purposes than {@link #to4YearDigit(String)} and
   * {@link #toJQueryDateFormatPattern(String)}. It has known issues and was only designed for the above mentioned
   * purpose.
   * </p>
   *
   * <p>
   * This method takes a date format pattern and splits it into tokens. In this implementation, a non separated
   * literal text will be produced as a single token. Please be aware, that this will not work with
   * <code>SimpleDateFormat.parse(String source)</code>.
   * </p>
   *
   * @param formatPattern the format string to be splitted.
   * @return a String array determined from the given input pattern. The empty String array is produced for
   *         <code>null</code> or empty input strings.
   *
   * @see DateFormat#getDateInstance(int, java.util.Locale)
   * @see SimpleDateFormat#SimpleDateFormat(String, java.util.Locale)
   */
  public static String[] splitFormatPattern(String formatPattern) {
    if (formatPattern == null || formatPattern.length() == 0) {
      return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    char[] c = formatPattern.toCharArray();
    List<String> list = new ArrayList<>();
    int tokenStart = 0;
    char currentType = c[tokenStart];

    boolean literalText = false;

    for (int pos = tokenStart; pos < c.length; pos++) {
      boolean doSplit = false;
      char type = c[pos];

      // start & end of literal text blocks must be split as own token
      if (type == '\'') {
        // A quote at position 0 starts the first token, so no empty token is emitted before it.
        doSplit = (pos == 0) ? false : true;
        if (literalText) {
          // The closing quote is moved into the literal token. The next character then becomes
          // currentType and starts a new token.
          pos++; // set position to read latest literal character: '
          type = (pos < c.length) ? c[pos] : type;
        }
        literalText = !literalText;
      }

      // Inside a quoted literal, changes of character never split the token.
      if (doSplit || (literalText == false && type != currentType)) {
        list.add(new String(c, tokenStart, pos - tokenStart));
        tokenStart = pos;
        currentType = type;
      }

    }

    // This flushes the last token. Nothing is added when a closing quote ended the pattern and
    // tokenStart already equals the length.
    if ((c.length - tokenStart) > 0) {
      list.add(new String(c, tokenStart, c.length - tokenStart));
    }

    return list.toArray(new String[list.size()]);
  }

  /**
   * Returns the short date pattern of the given locale (or the default locale) with a four digit year.
   */
  public static String getDefaultDateFormatPattern(Locale locale) {
    if (locale == null) {
      locale = Locale.getDefault();
    }

    // The cast assumes the locale's short date format is a SimpleDateFormat, and any other
    // DateFormat would throw ClassCastException. For Locale.US the pattern "M/d/yy" becomes
    // "M/d/yyyy".
    SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
    return to4YearDigit(format.toPattern());
  }

}
