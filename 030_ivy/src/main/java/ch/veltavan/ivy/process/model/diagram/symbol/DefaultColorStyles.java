/*
 * Fixed palette of 40 color styles addressed by position: four white-background styles with a
 * colored border, nineteen gradient styles and seventeen flat styles, in that order, matching the
 * three count constants. get and indexOf translate between a position and its style, so inserting
 * or reordering entries changes which style a given index returns. The factory methods build
 * styles from theme background and foreground plus one chosen color.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import static ch.veltavan.ivy.process.model.diagram.symbol.ThemedColor.BACKGROUND;
import static ch.veltavan.ivy.process.model.diagram.symbol.ThemedColor.FOREGROUND;

import ch.veltavan.ivy.process.model.diagram.value.Color;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("deprecation")
public final class DefaultColorStyles {

  /**
   * Block sizes of STYLES; nothing checks them against the array, so they must be kept in step
   * with it by hand.
   */
  public static final int DEFAULT_STYLE_COUNT = 4;

  public static final int GRADIENT_STYLE_COUNT = 19;
  public static final int SINGLE_COLOR_STYLE_COUNT = 17;

  /**
   * The flat block repeats the gradient colors except BLACK and WHITE, which is why it holds 17
   * entries to the gradient block's 19.
   */
  private static final ColorStyle[] STYLES = new ColorStyle[] {
      // default color style
      whiteBgAndBorderWith(Color.IVY_GRAY),
      whiteBgAndBorderWith(Color.IVY_BLUE),
      whiteBgAndBorderWith(Color.RED),
      whiteBgAndBorderWith(Color.IVY_GREEN),

      // gradient color styles
      gradientBgWith(new Color(57, 99, 173)),
      gradientBgWith(new Color(180, 150, 255)),
      gradientBgWith(new Color(128, 128, 255)),
      gradientBgWith(new Color(141, 202, 245)),
      gradientBgWith(Color.ORANGE),
      gradientBgWith(Color.YELLOW),
      gradientBgWith(new Color(240, 247, 176)),
      gradientBgWith(new Color(245, 245, 220)),
      gradientBgWith(Color.MAGENTA),
      gradientBgWith(Color.RED),
      gradientBgWith(new Color(246, 162, 162)),
      gradientBgWith(new Color(240, 215, 224)),
      gradientBgWith(new Color(0, 128, 0)),
      gradientBgWith(new Color(164, 221, 164)),
      gradientBgWith(Color.BLACK),
      gradientBgWith(Color.DARK_GRAY),
      gradientBgWith(Color.GRAY),
      gradientBgWith(Color.LIGHT_GRAY),
      gradientBgWith(Color.WHITE),
      
      // no gradient color styles
      noGradientBgWith(new Color(57, 99, 173)),
      noGradientBgWith(new Color(180, 150, 255)),
      noGradientBgWith(new Color(128, 128, 255)),
      noGradientBgWith(new Color(141, 202, 245)),
      noGradientBgWith(Color.ORANGE),
      noGradientBgWith(Color.YELLOW),
      noGradientBgWith(new Color(240, 247, 176)),
      noGradientBgWith(new Color(245, 245, 220)),
      noGradientBgWith(Color.MAGENTA),
      noGradientBgWith(Color.RED),
      noGradientBgWith(new Color(246, 162, 162)),
      noGradientBgWith(new Color(240, 215, 224)),
      noGradientBgWith(new Color(0, 128, 0)),
      noGradientBgWith(new Color(164, 221, 164)),
      noGradientBgWith(Color.DARK_GRAY),
      noGradientBgWith(Color.GRAY),
      noGradientBgWith(Color.LIGHT_GRAY)
  };

  /**
   * Given color on top, fading to the theme background below, with the theme foreground as the
   * border.
   */
  static ColorStyle gradientBgWith(Color upperColor) 
  {
    return new ColorStyle(ThemedColor.fromColor(upperColor), BACKGROUND, FOREGROUND);
  }
  
  /**
   * Theme background on both halves; only the border carries the given color.
   */
  static ColorStyle whiteBgAndBorderWith(Color borderColor) 
  {
    return new ColorStyle(BACKGROUND, BACKGROUND, ThemedColor.fromColor(borderColor));
  }
  
  static ColorStyle noGradientBgWith(Color bgColor) 
  {
    // The same color at top and bottom, so no gradient is visible.
    return new ColorStyle(ThemedColor.fromColor(bgColor), ThemedColor.fromColor(bgColor), FOREGROUND);
  }
  
  static ColorStyle white()
  {
    return new ColorStyle(BACKGROUND, BACKGROUND, FOREGROUND);
  }

  public static ColorStyle get(int index) 
  {
    // Out-of-range indices fall back to the first style, so get(-1) and get(40) both return the
    // gray-bordered default instead of throwing.
    if (index < 0 || index >= STYLES.length)
    {
      index = 0;
    }
    return STYLES[index];
  }
  
  public static int count()
  {
    return STYLES.length;
  }

  public static ColorStyle defaultStyle()
  {
    return get(0);
  }

  public static int indexOf(ColorStyle style)
  {
    // Searches using ColorStyle.equals and returns -1 when the style is not in the palette.
    return ArrayUtils.indexOf(STYLES, style);
  }

}
