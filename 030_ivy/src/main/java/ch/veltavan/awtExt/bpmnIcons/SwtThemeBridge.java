package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands the colors of the active SWT theme to AWT painting.
 */
public final class SwtThemeBridge
{
  private SwtThemeBridge()
  {
  }

  /**
   * @return the widget foreground color of the current SWT display. Black when called outside the
   *         SWT user interface thread, where the display can not be asked.
   */
  public static Color getThemeForegroundColor()
  {
    Display display = Display.getCurrent();
    if (display == null)
    {
      return Color.BLACK;
    }
    RGB rgb = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB();
    return new Color(rgb.red, rgb.green, rgb.blue);
  }
}
