/*
 * Removes the locale's grouping separator, and any apostrophe, when it sits between digits or
 * decimal separators. Every other character is kept in order.
 */
package ch.veltavan.ivy.htmldialog.internal;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NumberFormatUtil
{
  /**
   * Blank or null input is returned unchanged. The loop stops before the last character, which is
   * appended unconditionally. With en_US, "1,234,567" becomes "1234567", while "a, b" keeps its
   * comma, because a space follows it.
   */
  public static String stripThousandsSeparator(String formattedValue, Locale locale)
  {
    if (StringUtils.isBlank(formattedValue))
    {
      return formattedValue;
    }
    StringBuilder result = new StringBuilder(formattedValue.length());
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
    char decimalSeparator = symbols.getDecimalSeparator();
    char groupingSeparator = symbols.getGroupingSeparator();
    boolean lastCharDigit = false;
    for (int i = 0; i < (formattedValue.length() - 1); i++)
    {
      char currentChar = formattedValue.charAt(i);
      if (currentChar == groupingSeparator || currentChar == '\'')
      {
        char nextChar = formattedValue.charAt(i + 1);
        boolean nextCharDigit = Character.isDigit(nextChar) || nextChar == decimalSeparator;
        if (!lastCharDigit || !nextCharDigit)
        {
          //only append separator if not between two digits
          result.append(currentChar);
        }
      }
      else
      {
        //just append character if not a separator
        result.append(currentChar);
      }
      // Tracks whether the current character counts as numeric for the next separator test. A
      // decimal separator counts as numeric too.
      lastCharDigit = Character.isDigit(currentChar) || currentChar == decimalSeparator;
    }
    //append last character
    result.append(formattedValue.charAt(formattedValue.length() - 1));
    return result.toString();
  }
}
