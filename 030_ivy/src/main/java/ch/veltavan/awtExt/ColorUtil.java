package ch.veltavan.awtExt;

import java.awt.Color;

/**
 * Conversions of color descriptions.
 */
public final class ColorUtil
{
  private ColorUtil()
  {
  }

  /**
   * @param colorCode a color code like <code>#RRGGBB</code> (hexadecimal), e.g. "#FF0000" for red
   * @return the color, or <code>null</code> if the text is no such color code
   */
  public static Color colorCodeToColor(String colorCode)
  {
    if (colorCode == null)
    {
      return null;
    }
    String code = colorCode.trim();
    if (code.length() != 7 || code.charAt(0) != '#')
    {
      return null;
    }
    try
    {
      return new Color(Integer.parseInt(code.substring(1), 16));
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
  }
}
