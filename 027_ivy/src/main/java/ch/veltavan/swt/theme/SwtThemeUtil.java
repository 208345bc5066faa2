package ch.veltavan.swt.theme;

import org.eclipse.swt.graphics.Color;

/**
 * Tells from the colors of the user interface which theme is active.
 */
public final class SwtThemeUtil
{
  private SwtThemeUtil()
  {
  }

  /**
   * @return whether the background is dark (its perceived brightness is below the middle)
   */
  public static boolean isDarkTheme(Color background)
  {
    if (background == null)
    {
      return false;
    }
    double brightness = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
    return brightness < 128;
  }
}
