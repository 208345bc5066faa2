/*
 * Wraps a color that is either fixed or read from the current ColorTheme each time toColor is
 * called, and converts it to and from a string. The two theme constants encode as short tokens,
 * while fixed colors encode as a signed decimal ARGB integer. decode maps the tokens back to the
 * very same constant instances, which equals and hashCode rely on by comparing those constants by
 * identity.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * Special color object which adapts to the current color theme:
 * <ul>
 * <li>{@link #FOREGROUND}: the foreground color of the current theme
 * <li>{@link #BACKGROUND}: the background color of the current theme
 * </ul>
 * 
 * @see ColorTheme
 */
public class ThemedColor {

  /**
   * The foreground color of the current color theme.
   */
  public static final ThemedColor FOREGROUND = new ThemedColor(() -> ColorTheme.current().foregroundColor());
  
  /**
   * The background color of the current color theme.
   */
  public static final ThemedColor BACKGROUND = new ThemedColor(() -> ColorTheme.current().backgroundColor());
  
  private static final String FG = "fg";
  private static final String BG = "bg";
  private final Supplier<Color> colorSupplier;

  private ThemedColor(Supplier<Color> colorSupplier) {
    API.checkParameterNotNull(colorSupplier, "colorSupplier");
    this.colorSupplier = colorSupplier;
  }

  /**
   * A null color yields null rather than a wrapper.
   */
  public static ThemedColor fromColor(Color color) {
    if (color == null) {
      return null;
    }
    return new ThemedColor(() -> color);
  }
  
  public Color toColor() {
    return colorSupplier.get();
  }
  
  public String encode() {
    if (this == FOREGROUND) {
      return FG;
    } else if (this == BACKGROUND) {
      return BG;
    }
    
    Color color = toColor();
    // Packs alpha, red, green and blue into one int. Alpha above 127 makes the value negative; for
    // example, opaque red (255,255,0,0) encodes as -65536.
    int argb = (color.getAlpha() << 24) + (color.getRed() << 16) + 
               (color.getGreen() << 8) + color.getBlue();
    return Integer.toString(argb);
  }
  
  public static ThemedColor decode(String colorStr) {
    if (FG.equals(colorStr)) {
      return FOREGROUND;
    } else if (BG.equals(colorStr)) {
      return BACKGROUND;
    } else if (StringUtils.isBlank(colorStr)) {
      return null;
    }
    try {
      // Integer.decode accepts the signed decimal that encode writes. Each channel is recovered by
      // shifting and masking to 0..255 and passed as red, green, blue, then alpha. Any parse
      // failure yields null.
      Integer argb = Integer.decode(colorStr);
      Color color = new Color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >> 24) & 0xFF);
      return ThemedColor.fromColor(color);
    } catch (Exception ex) {
      return null;
    }
  }
  
  @Override
  public String toString() {
    return "ThemedColor ["+encode()+"]";
  }
  
  @Override
  public boolean equals(Object obj) {
    // A theme constant equals only itself, so FOREGROUND never equals a fixed color, even when
    // both currently resolve to the same value.
    if (obj == this) {
      return true;
    } else if (BACKGROUND == this || FOREGROUND == this || BACKGROUND == obj || FOREGROUND == obj) {
      return false;
    } else if (obj == null || obj.getClass() != ThemedColor.class) {
      return false;
    }
    ThemedColor other = (ThemedColor) obj;
    return toColor().equals(other.toColor());
  }
  
  @Override
  public int hashCode() {
    if (FOREGROUND == this || BACKGROUND == this) {
      return System.identityHashCode(this);
    }
    return toColor().hashCode();
  }
}
