package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.util.StringUtil;

/**
 * Converts CSV fields in one direction only, from the escaped form back to the plain text.
 */
public class CsvUtil
{
  private static final String STRING_DOUBLEQUOTES = "\"";
  private static final char STRING_DELIMITER = '\"';

  /**
   * De-Escapes a field of a csv line.
   * It removes double quotes and converts double double quotes to single double quotes.
   * @param csvString field
   * @return de-escaped string.
   */
  public static String convertFromCSVString(String csvString)
  {
    if (csvString == null)
    {
      return null;
    }
    // A field with no double quote has nothing escaped in it, so it is returned unchanged.
    if (csvString.indexOf(STRING_DELIMITER) < 0)
    {
      return csvString;
    }
    // Only a fully quoted field is unescaped, so "a""b" becomes a"b. A field with a quote anywhere
    // else is returned unchanged.
    if (csvString.startsWith(STRING_DOUBLEQUOTES) && csvString.endsWith(STRING_DOUBLEQUOTES))
    {
      csvString = csvString.substring(1, csvString.length() - 1);
      return StringUtil.copyReplace(csvString, "\"\"", "\"");
    }
    return csvString;
  }
}
