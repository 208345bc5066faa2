/*
 * Holds a fixed, ordered table of predefined color styles and maps between table indices and
 * styles. Each entry is built by one of three helpers that combine a given color with the theme's
 * background and foreground. Entry 0 is the default style, and out-of-range lookups fall back to
 * it.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.model.diagram.value.Color;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Utility class to provide legacy default color styles.
 */
public final class DefaultColorStyles {

  /**
   * These counts match the three sections of STYLES (4, 19 and 17, totalling 40) but are not
   * derived from it, so they must be changed by hand with the array.
   */
  public static final int DEFAULT_STYLE_COUNT = 4;
  public static final int GRADIENT_STYLE_COUNT = 19;
  public static final int SINGLE_COLOR_STYLE_COUNT = 17;

  /**
   * An index means a position here, so inserting or reordering entries changes which style get()
   * and indexOf() map to that index.
   */
  private static final ColorStyle[] STYLES = {

      // background colored, colored border (the first one is the default style)
      whiteBgAndBorderWith(Color.IVY_GRAY),
      whiteBgAndBorderWith(Color.IVY_BLUE),
      whiteBgAndBorderWith(Color.RED),
      whiteBgAndBorderWith(Color.IVY_GREEN),

      // styles with gradients from the top color to the background color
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

      // single color, no gradients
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
      noGradientBgWith(Color.LIGHT_GRAY),
  };

  /**
   * The given color at the top fades into the theme background, with a theme-foreground border.
   */
  static ColorStyle gradientBgWith(Color upperColor) {
    return new ColorStyle(ThemedColor.fromColor(upperColor), ThemedColor.BACKGROUND,
            ThemedColor.FOREGROUND);
  }

  /**
   * Both halves use the theme background, so only the border carries the given color.
   */
  static ColorStyle whiteBgAndBorderWith(Color borderColor) {
    return new ColorStyle(ThemedColor.BACKGROUND, ThemedColor.BACKGROUND,
            ThemedColor.fromColor(borderColor));
  }

  /**
   * Passing the same color for both halves means no visible gradient.
   */
  static ColorStyle noGradientBgWith(Color bgColor) {
    return new ColorStyle(ThemedColor.fromColor(bgColor), ThemedColor.fromColor(bgColor),
            ThemedColor.FOREGROUND);
  }

  static ColorStyle white() {
    return new ColorStyle(ThemedColor.BACKGROUND, ThemedColor.BACKGROUND, ThemedColor.FOREGROUND);
  }

  public static ColorStyle get(int index) {
    // Any bad index, e.g. -1 or 40, silently yields the default style rather than failing.
    if (index < 0 || index >= STYLES.length) {
      index = 0;
    }
    return STYLES[index];
  }

  public static int count() {
    return STYLES.length;
  }

  public static ColorStyle defaultStyle() {
    return get(0);
  }

  public static int indexOf(ColorStyle style) {
    // Matches by ColorStyle.equals and returns -1 when no entry is equal; with duplicates, the
    // first index wins.
    return ArrayUtils.indexOf(STYLES, style);
  }
}
