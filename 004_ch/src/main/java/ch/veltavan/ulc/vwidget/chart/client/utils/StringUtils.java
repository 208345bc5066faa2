package ch.veltavan.ulc.vwidget.chart.client.utils;

import java.awt.FontMetrics;

import javax.swing.SwingUtilities;

/**
 * Utility class for Strings.
 * <p>
 * Provides the "abbreviate with offset" feature.
 * 
 */
public final class StringUtils
{
  
  /**
   * String of ellipsis "..."
   */
  public static final String ELLIPSIS = "...";
  
  /**
   * A single space, used for padding.
   */
  public final static String SPACE_STRING = " ";

  /**
   * Character used to estimate the width of a character of a font.
   */
  private static final char TEMP_CHAR = 'a';
    
  /**
   * To prevent construct
   */
  private StringUtils()
  {
    
  }

  /** The empty String <code>""</code>. */
  public static final String EMPTY_STRING = "";
  
  /**
   * <p>
   * Abbreviates a String using ellipsis.
   * </p>
   * 
   * <pre>
   * StringUtils.abbreviate(null, *)      = null
   * StringUtils.abbreviate("", 4)        = &quot;&quot;
   * StringUtils.abbreviate(&quot;abcdefg&quot;, 6) = &quot;abcde...&quot;
   * StringUtils.abbreviate(&quot;abcdefg&quot;, 7) = &quot;abcdefg&quot;
   * StringUtils.abbreviate(&quot;abcdefg&quot;, 8) = &quot;abcdefg&quot;
   * StringUtils.abbreviate(&quot;abcdefg&quot;, 4) = &quot;abc...&quot;
   * StringUtils.abbreviate(&quot;abcdefg&quot;, 3) = IllegalArgumentException
   * </pre>
   * 
   * @param str
   *          the String to check, may be null
   * @param maxWidth
   *          abbreviation width, must be at least 4
   * @return abbreviated String, <code>null</code> if null String input
   * @throws IllegalArgumentException
   *           if the width is too small
   */
  public static String abbreviate(String str, int maxWidth)
  {
    // Offset 0 always takes the keep-the-start branch, so a truncated result is the first maxWidth
    // - 1 characters plus the ellipsis.
    return abbreviate(str, 0, maxWidth);
  }

  /**
   * <p>
   * Abbreviates a String using ellipsis.
   * </p>
   * 
   * <p>
   * Works like abbreviate(String, int), but allows you to specify a "left edge" offset. Note that this left
   * edge is not necessarily going to be the leftmost character in the result, or the first character following
   * the ellipsis, but it will appear somewhere in the result.
   * </p>
   * 
   * <pre>
   * StringUtils.abbreviate(null, *, *)                = null
   * StringUtils.abbreviate(&quot;&quot;, 0, 4)                 = &quot;&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, -1, 10) = &quot;abcdefghi...&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 0, 10)  = &quot;abcdefghi...&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 1, 10)  = &quot;abcdefghi...&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 4, 10)  = &quot;abcdefghi...&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 5, 10)  = &quot;...fghijklm...&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 6, 10)  = &quot;...ghijklmno&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 8, 10)  = &quot;...ghijklmno&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 10, 10) = &quot;...ghijklmno&quot;
   * StringUtils.abbreviate(&quot;abcdefghijklmno&quot;, 12, 10) = &quot;...ghijklmno&quot;
   * StringUtils.abbreviate(&quot;abcdefghij&quot;, 0, 3)       = IllegalArgumentException
   * StringUtils.abbreviate(&quot;abcdefghij&quot;, 5, 6)       = IllegalArgumentException
   * </pre>
   * 
   * 
   * @param str
   *          the String to check, may be null
   * @param offset
   *          left edge of source String
   * @param maxWidth
   *          abbreviation width, must be at least 4
   * @return abbreviated String, <code>null</code> if null String input
   * @throws IllegalArgumentException
   *           if the width is too small
   */
  public static String abbreviate(String str, int offset, int maxWidth)
  {
    // Copied so the offset can be clamped below without changing the parameter.
    int customOffset = offset;
    // A null string returns null before the width check, so even a width under 4 does not throw.
    if (str == null)
    {
      return null;
    }
    if (maxWidth < 4)
    {
      throw new IllegalArgumentException("Minimum abbreviation width is 4");
    }
    // A string that fits is returned unchanged and the offset is ignored.
    if (str.length() <= maxWidth)
    {
      return str;
    }
    if (customOffset > str.length())
    {
      customOffset = str.length();
    }
    // Pulls the offset left so maxWidth - 1 characters remain after it. For length 15, maxWidth 10
    // and offset 12: 15 - 12 = 3 < 9, so the offset becomes 6.
    if (str.length() - customOffset < maxWidth - 1)
    {
      customOffset = str.length() - (maxWidth - 1);
    }
    // Negative offsets also land here. The result is maxWidth - 1 characters plus the
    // three-character ellipsis, so maxWidth 10 gives 12 characters.
    if (customOffset <= 4)
    {
      return str.substring(0, maxWidth - 1) + ELLIPSIS;
    }
    // Reached only with an offset above 4, so widths 4 to 6 throw here but pass the check above.
    if (maxWidth < 7)
    {
      throw new IllegalArgumentException("Minimum abbreviation width with offset is 7");
    }
    // The window does not reach the end, so the tail is abbreviated again with offset 0, which
    // also gives a trailing ellipsis. For offset 5 and width 10 on "abcdefghijklmno", "fghijklmno"
    // becomes "fghijklm...", and the result is "...fghijklm...".
    if ((customOffset + (maxWidth - 1)) < str.length())
    {
      return ELLIPSIS + abbreviate(str.substring(customOffset), (maxWidth - 1));
    }
    // Reached when the window ends exactly at the string end. For length 15 and width 10 this
    // keeps the last 9 characters, "ghijklmno".
    return ELLIPSIS + str.substring(str.length() - (maxWidth - 1));
  }
  
  /**
   * <p>
   * Abbreviates a String using ellipsis by checking the pixel size.
   * </p>
   * 
   * @param fontMetrics
   *          the FontMetrics of the font used
   * @param originalString
   *          the String to check, may be null
   * @param maxPixelWidth
   *          maximum size of result String in pixel
   * @return abbreviated String, <code>null</code> if null String input
   * @see #abbreviate(String, int)
   */
  public static String abbreviateByPixel(FontMetrics fontMetrics, String originalString, int maxPixelWidth)
  {
    String retval = EMPTY_STRING;
    // The width of 'a' stands for every character, so the character count is an estimate. It must
    // be nonzero for the division below.
    int charPixel = fontMetrics.charWidth(TEMP_CHAR);
    // Integer division rounds down, for example 100 px / 7 px = 14 characters.
    int maxNumberCharacters = maxPixelWidth / charPixel;
    try
    {
      retval = StringUtils.abbreviate(originalString, maxNumberCharacters);
    }
    catch (IllegalArgumentException ex)
    {
      // Fewer than 4 characters makes abbreviate throw, so 4 is used instead. The result can then
      // be wider than maxPixelWidth.
      retval = StringUtils.abbreviate(originalString, 4);
    }
    return retval;
  }

  /**
   * <p>
   * Abbreviates a String using ellipsis by checking the pixel size.
   * </p>
   * <p>
   * Adds spaces at the end of the String to fill the width used in the table column.
   * </p>
   * 
   * @param originalString
   *          the String to check, may be null
   * @param fontMetrics
   *          the FontMetrics of the font used
   * @param maxPixelWidth
   *          maximum size of result String in pixel used to show column of table
   * @return String padded to at least the given pixel width
   * @see #abbreviateByPixel(FontMetrics, String, int)
   */
  public static String abbreviateAndRightPad(String originalString, FontMetrics fontMetrics, int maxPixelWidth)
  {
    String retval = abbreviateByPixel(fontMetrics, originalString, maxPixelWidth);
    if (retval == null)
    {
      retval = EMPTY_STRING;
    }

    int actualWidth = SwingUtilities.computeStringWidth(fontMetrics, retval);
    // Spaces are added until the measured width reaches maxPixelWidth. The result can overshoot by
    // less than one space, and a string that is already wider is not cut.
    while (actualWidth < maxPixelWidth)
    {
      retval += SPACE_STRING;
      actualWidth = SwingUtilities.computeStringWidth(fontMetrics, retval);
    }
    return retval;
  }

  /**
   * <p>
   * Abbreviates a String using ellipsis by checking the pixel size.
   * </p>
   * <p>
   * Adds spaces at the end of the String to fill the width used in the table column.
   * </p>
   * 
   * @param originalString
   *          the String to check
   * @param charWidth
   *          the character width of the font used
   * @param maxPixelWidth
   *          maximum size of result String in pixel used to show column of table
   * @return String padded to at least the given pixel width
   * @see #abbreviate(String, int)
   */
  public static String abbreviateAndRightPad(String originalString, int charWidth, int maxPixelWidth)
  {
    String retval = EMPTY_STRING;
    
    // charWidth must be nonzero, and each character is assumed to have this width.
    int maxNumberCharacters = maxPixelWidth / charWidth;
    try
    {
      retval = StringUtils.abbreviate(originalString, maxNumberCharacters);
    }
    catch (IllegalArgumentException ex)
    {
      retval = StringUtils.abbreviate(originalString, 4);
    }
 
    // For 100 px at 7 px per character, a short string is padded to 15 characters (105 px). A
    // truncated result of up to 16 characters (112 px) gets no padding.
    int actualWidth = retval.length() * charWidth;
    while (actualWidth < maxPixelWidth)
    {
      retval += SPACE_STRING;
      actualWidth = retval.length() * charWidth;
    }
    return retval;
  }

}
