/*
 * Defines a fixed palette of eighteen named RGB colors, each a shared constant built through the
 * private constructor, so no other instances exist. The palette list orders them for display:
 * valueOf searches it for an exact RGB match, and values hands it out. toString renders the three
 * channels as a hex code.
 */
package ch.veltavan.ivy.process.model.value.style.text;

import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Color
{
  public static final Color BLACK = new Color("Black", 0, 0, 0);
  public static final Color GRAY = new Color("Gray", 128, 128, 128);
  public static final Color BLUE = new Color("Blue", 0, 0, 255);
  public static final Color LIGHT_BLUE = new Color("Light Blue", 128, 128, 255);
  public static final Color DARK_BLUE = new Color("Dark Blue", 0, 0, 128);
  public static final Color RED = new Color("Red", 255, 0, 0);
  public static final Color LIGHT_RED = new Color("Light Red", 255, 128, 128);
  public static final Color DARK_RED = new Color("Dark Red", 128, 0, 0);
  public static final Color GREEN = new Color("Green", 0, 255, 0);
  public static final Color DARK_GREEN = new Color("Dark Green", 0, 128, 0);
  public static final Color MAGENTA = new Color("Magenta", 255, 0, 255);
  public static final Color LIGHT_MAGENTA = new Color("Light Magenta", 255, 128, 255);
  public static final Color DARK_MAGENTA = new Color("Dark Magenta", 128, 0, 128);
  public static final Color YELLOW = new Color("Yellow", 255, 255, 0);
  public static final Color DARK_YELLOW = new Color("Dark Yellow", 128, 128, 0);
  public static final Color ORANGE = new Color("Orange", 255, 200, 0);
  public static final Color CYAN = new Color("CYAN", 0, 255, 255);
  public static final Color DARK_CYAN = new Color("DARK_CYAN", 0, 128, 128);

  /**
   * Declared after the constants so each one is already set when the list is built. It holds all
   * eighteen, so valueOf can find any of them.
   */
  private final static List<Color> WELL_KNOWN_COLORS_IN_UI_ORDER = Arrays.asList(
      BLACK, GRAY, LIGHT_BLUE, RED, DARK_GREEN, BLUE, MAGENTA, YELLOW, ORANGE, LIGHT_MAGENTA,
      LIGHT_RED, DARK_MAGENTA, DARK_RED, DARK_BLUE, DARK_CYAN, CYAN, DARK_YELLOW, GREEN);

  private final int red;
  private final int green;
  private final int blue;
  private String name;

  private Color(String name, int red, int green, int blue)
  {
    this.name = name;
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public int getRed()
  {
    return red;
  }

  public int getGreen()
  {
    return green;
  }

  public int getBlue()
  {
    return blue;
  }

  /**
   * Provides a name for the color.
   *
   * @see Color#toString()
   * @return human readable name
   */
  public String getName()
  {
    return name;
  }

  @Override
  public String toString()
  {
    try (Formatter formatter = new Formatter())
    {
      // Each channel prints as two upper-case hex digits, so ORANGE shows as
      // "Color[name=Orange,rgb=#FFC800]". The Formatter is read by toString while still open
      // inside the try.
      return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
              .append("name", name)
              .append("rgb", formatter.format("#%02X%02X%02X", red, green, blue))
              .toString();
    }
  }

  public static Color valueOf(int r, int g, int b)
  {
    // Linear scan in palette order: valueOf(255, 200, 0) returns ORANGE, while a triple such as
    // (1, 2, 3) that matches no constant yields null.
    for (Color color : WELL_KNOWN_COLORS_IN_UI_ORDER)
    {
      if (color.getRed() == r && color.getGreen() == g && color.getBlue() == b)
      {
        return color;
      }
    }
    return null;
  }

  public static List<Color> values()
  {
    // Returns the palette list itself, in the UI order above.
    return WELL_KNOWN_COLORS_IN_UI_ORDER;
  }
}
