/*
 * Measures text in pixels with the font metrics of a graphics context taken from a 1 by 1 image.
 * It gives the bounding size of multi-line text and tells whether a single text is wider than a
 * limit.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;

public class GraphicsCalculator
{
  final static char LINE_BREAK = '\n';
  /**
   * Created on first use by getGraphics and then shared by every call of both methods.
   */
  private static Graphics graphics;

  private static Graphics getGraphics()
  {
    if (graphics == null)
    {
      var image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      graphics = image.getGraphics();
    }
    return graphics;
  }

  /**
   * The text is split at line breaks. The height is the sum of each line's rounded height, and the
   * width is the widest line's rounded width. StringUtils.split drops empty segments, so blank
   * lines add no height.
   */
  public static Size calculateStringBounds(String string)
  {
    int labelWidth = 0;
    int labelHeight = 0;
    for (String line : StringUtils.split(string, LINE_BREAK))
    {
      Rectangle2D lineBounds = getGraphics().getFontMetrics().getStringBounds(line, getGraphics());
      labelHeight += Math.round(lineBounds.getHeight());
      if (lineBounds.getWidth() > labelWidth)
      {
        labelWidth = (int) Math.round(lineBounds.getWidth());
      }
    }
    return new Size(labelWidth, labelHeight);
  }

  /**
   * The whole text is measured as one line without splitting at breaks. It is longer only when its
   * rounded width is strictly greater than maxLength.
   */
  static boolean isLongerThan(final String text, final int maxLength)
  {
    Rectangle2D lineBounds = getGraphics().getFontMetrics().getStringBounds(text, getGraphics());
    if (Math.round(lineBounds.getWidth()) > maxLength)
    {
      return true;
    }    
    return false;
  }
}
