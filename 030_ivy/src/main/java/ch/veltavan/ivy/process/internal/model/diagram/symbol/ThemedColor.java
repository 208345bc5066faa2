/*
 * Wraps a diagram color either as a fixed value or as one of two theme colors read from
 * ColorTheme.current() on every toColor call. encode and decode convert to and from text: "fg" and
 * "bg" for the theme colors, otherwise the ARGB value as a decimal integer.
 */
package ch.veltavan.ivy.process.internal.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.symbol.ColorTheme;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class ThemedColor
{
  public static final ThemedColor FOREGROUND = new ThemedColor(() -> ColorTheme.current().foregroundColor());
  public static final ThemedColor BACKGROUND = new ThemedColor(() -> ColorTheme.current().backgroundColor());

  private static final String FG = "fg";
  private static final String BG = "bg";

  private final Supplier<Color> colorSupplier;

  private ThemedColor(Supplier<Color> colorSupplier)
  {
    API.checkParameterNotNull(colorSupplier, "colorSupplier");
    this.colorSupplier = colorSupplier;
  }

  public static ThemedColor fromColor(Color color)
  {
    if (color == null)
    {
      return null;
    }
    return new ThemedColor(() -> color);
  }

  public Color toColor()
  {
    return colorSupplier.get();
  }

  public String encode()
  {
    if (this == FOREGROUND)
    {
      return FG;
    }
    if (this == BACKGROUND)
    {
      return BG;
    }
    var color = toColor();
    // The four bytes do not overlap, so adding them packs ARGB; e.g. opaque red (a=255, r=255,
    // g=0, b=0) is 0xFFFF0000, which prints as "-65536" because an alpha above 127 sets the sign
    // bit.
    var argb = (color.getAlpha() << 24) + (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
    return Integer.toString(argb);
  }

  public static ThemedColor decode(String colorStr)
  {
    if (FG.equals(colorStr))
    {
      return FOREGROUND;
    }
    if (BG.equals(colorStr))
    {
      return BACKGROUND;
    }

    if (StringUtils.isBlank(colorStr))
    {
      return null;
    }
    try
    {
      // "-65536" gives back 0xFFFF0000, and the 0xFF masks recover 255, 0, 0 and alpha 255 despite
      // the sign extension. "0xFFFF0000" overflows Integer.decode and so returns null, just as
      // other unparsable text does.
      var v = Integer.decode(colorStr);
      var color = new Color(v >> 16 & 0xFF, v >> 8 & 0xFF, v & 0xFF, v >> 24 & 0xFF);
      return ThemedColor.fromColor(color);
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  @Override
  public String toString()
  {
    return "ThemedColor [" + encode() + "]";
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // The theme colors are equal only to themselves, even when the current theme gives the same
    // color as a fixed one.
    if (BACKGROUND == this || FOREGROUND == this || BACKGROUND == obj || FOREGROUND == obj)
    {
      return false;
    }
    if (obj == null || obj.getClass() != ThemedColor.class)
    {
      return false;
    }
    var other = (ThemedColor) obj;
    return this.toColor().equals((other.toColor()));
  }

  @Override
  public int hashCode()
  {
    // Identity hashing keeps the theme colors in line with equals, since their color value changes
    // with the theme.
    if (FOREGROUND == this || BACKGROUND == this)
    {
      return System.identityHashCode(this);
    }
    return toColor().hashCode();
  }
}
