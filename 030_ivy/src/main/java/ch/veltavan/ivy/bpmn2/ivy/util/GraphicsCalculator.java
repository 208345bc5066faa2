/*
 * Measures text in pixels using the font metrics of the default Graphics of a 1x1 image. That
 * Graphics is created on first use and cached in a static field. Callers get the size of a
 * multi-line label, or a check of whether one line exceeds a width.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;

public class GraphicsCalculator
{

  static final char LINE_BREAK = '\n';

  private static Graphics graphics;

  private static Graphics getGraphics()
  {
    if (graphics == null)
    {
      BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      graphics = image.getGraphics();
    }
    return graphics;
  }

  public static Size calculateStringBounds(String string)
  {
    int labelWidth = 0;
    int labelHeight = 0;

    // Newline-separated lines are measured one at a time. Empty lines are dropped by split and add
    // no height.
    for (String line : StringUtils.split(string, LINE_BREAK))
    {
      Rectangle2D lineBounds = getGraphics().getFontMetrics().getStringBounds(line, getGraphics());

      // Height is the sum of the rounded line heights. Width is the widest line, rounded; for
      // example, widths 40.4 and 55.6 give 56.
      labelHeight += Math.round(lineBounds.getHeight());

      if (lineBounds.getWidth() > labelWidth)
      {
        labelWidth = (int) Math.round(lineBounds.getWidth());
      }
    }
    return new Size(labelWidth, labelHeight);
  }

  static boolean isLongerThan(String text, int maxLength)
  {
    Rectangle2D lineBounds = getGraphics().getFontMetrics().getStringBounds(text, getGraphics());
    // The rounded width must exceed maxLength, so a text exactly as wide as the limit still counts
    // as fitting.
    if (Math.round(lineBounds.getWidth()) > maxLength)
    {
      return true;
    }
    return false;
  }
}
