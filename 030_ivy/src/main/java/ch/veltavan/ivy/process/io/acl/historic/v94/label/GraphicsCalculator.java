/*
 * Measures text in pixels with the font metrics of a lazily created graphics context, giving
 * either the bounding size of multi-line text or whether one line is wider than a limit.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.label;

import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;

public class GraphicsCalculator {

  final static char LINE_BREAK = '\n';
  /**
   * Created once on first use from a 1 by 1 RGB image and then shared by every measurement.
   */
  private static Graphics graphics;

  private static Graphics getGraphics() {

    if (graphics == null) {
      BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      graphics = image.getGraphics();
    }
    return graphics;
  }

  public static Size calculateStringBounds(String string) {
    int labelWidth = 0;
    int labelHeight = 0;
    for (String line : StringUtils.split(string, LINE_BREAK)) {
      Rectangle2D lineBounds = getGraphics().getFontMetrics().getStringBounds(line, getGraphics());
      labelHeight = labelHeight + (int) Math.round(lineBounds.getHeight());
      if (lineBounds.getWidth() > labelWidth) {
        labelWidth = (int) Math.round(lineBounds.getWidth());
      }
    }
    return new Size(labelWidth, labelHeight);
  }

  static boolean isLongerThan(String text, int maxLength) {

    Rectangle2D lineBounds = getGraphics().getFontMetrics().getStringBounds(text, getGraphics());
    if (Math.round(lineBounds.getWidth()) > maxLength) {
      return true;
    }
    return false;
  }
}
