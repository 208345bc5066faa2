package ch.veltavan.ivy.richdialog.widgets.style;

import ch.veltavan.ivy.config.desc.NestedPropertiesUtil;
import ch.veltavan.util.NestedProperties;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * This class declares static methods which provides helpers to deal
 * with style properties.
 */
public final class StyleUtils
{
  private StyleUtils() {}

  /**
   * Returns a color built from the r, g and b items (missing items count as 0),
   * or null if there are no properties.
   * 
   * @param colorProperty nested properties holding the color items
   */
  public static Color getColorProperty(NestedProperties colorProperty)
  {
    // Null or empty properties give null. Any non-empty set gives a color, with 0 passed to getInt
    // for absent items. For example, only r=255 gives (255, 0, 0).
    if (colorProperty != null && colorProperty.size() > 0)
    {
      return new Color(colorProperty.getInt(0, "r"), colorProperty.getInt(0, "g"), colorProperty.getInt(0, "b"));
    }
    return null;
  }

  /**
   * Returns a font built from the given properties or null.
   * 
   * @param fontProperty nested properties holding the font items
   */
  public static Font getFontProperty(NestedProperties fontProperty)
  {
    java.awt.Font awtFont = NestedPropertiesUtil.propertiesToFont(fontProperty);
    if (awtFont != null)
    {
      // Only name, style and size are carried over from the AWT font to the ULC font.
      return new Font(awtFont.getName(), awtFont.getStyle(), awtFont.getSize());
    }
    return null;
  }
}
