package ch.veltavan.ulc.vwidget.client.util;

import java.awt.FontMetrics;

/**
 * Fitting of texts to a width in pixels.
 */
public final class StringUtils
{
  private static final String ELLIPSIS = "...";

  private StringUtils()
  {
  }

  /**
   * Fits the text to the width in the font of the metrics: a text that is too wide is cut and ends
   * in "...", a text that is narrower is padded with spaces on the right up to the width.
   *
   * @return the fitted text; <code>null</code> for a null text
   */
  public static String abbreviateAndRightPad(String text, FontMetrics fontMetrics, int width)
  {
    if (text == null)
    {
      return null;
    }
    String result = text;
    if (fontMetrics.stringWidth(result) > width)
    {
      int end = text.length();
      do
      {
        end--;
        result = text.substring(0, Math.max(end, 0)) + ELLIPSIS;
      }
      while (end > 0 && fontMetrics.stringWidth(result) > width);
    }
    StringBuilder padded = new StringBuilder(result);
    int spaceWidth = Math.max(1, fontMetrics.charWidth(' '));
    while (fontMetrics.stringWidth(padded.toString()) + spaceWidth <= width)
    {
      padded.append(' ');
    }
    return padded.toString();
  }
}
