package ch.veltavan.ivy.process.model.diagram.value;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Immutable RGBA color of a diagram; each part lies in 0..255, alpha 255 is opaque.
 */
public class Color
{
  public static final Color BLACK = new Color(0, 0, 0);
  public static final Color WHITE = new Color(255, 255, 255);
  public static final Color GRAY = new Color(128, 128, 128);
  public static final Color LIGHT_GRAY = new Color(192, 192, 192);
  public static final Color DARK_GRAY = new Color(64, 64, 64);
  public static final Color RED = new Color(255, 0, 0);
  public static final Color YELLOW = new Color(255, 255, 0);
  public static final Color ORANGE = new Color(255, 200, 0);
  public static final Color MAGENTA = new Color(255, 0, 255);
  /** The gray of the standard symbol border. */
  public static final Color IVY_GRAY = new Color(110, 110, 110);
  /** The blue of the standard symbol border. */
  public static final Color IVY_BLUE = new Color(0, 102, 204);
  /** The green of the standard symbol border. */
  public static final Color IVY_GREEN = new Color(76, 160, 60);

  private final int red;
  private final int green;
  private final int blue;
  private final int alpha;

  /**
   * Opaque color.
   */
  public Color(int red, int green, int blue)
  {
    this(red, green, blue, 255);
  }

  public Color(int red, int green, int blue, int alpha)
  {
    this.red = checkRange(red, "red");
    this.green = checkRange(green, "green");
    this.blue = checkRange(blue, "blue");
    this.alpha = checkRange(alpha, "alpha");
  }

  private static int checkRange(int value, String name)
  {
    if (value < 0 || value > 255)
    {
      throw new IllegalArgumentException("Color part " + name + " out of range 0..255: " + value);
    }
    return value;
  }

  /**
   * @param argb alpha, red, green and blue packed into an int (bits 24-31, 16-23, 8-15, 0-7)
   * @return the color
   * @see #asRgb()
   */
  public static Color formRgb(int argb)
  {
    return new Color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >> 24) & 0xFF);
  }

  /**
   * @return alpha, red, green and blue packed into an int (bits 24-31, 16-23, 8-15, 0-7)
   */
  public int asRgb()
  {
    return (alpha << 24) | (red << 16) | (green << 8) | blue;
  }

  /**
   * @return the css hex notation, "#RRGGBB" for an opaque color, else "#RRGGBBAA"
   */
  public String asCss()
  {
    if (alpha == 255)
    {
      return String.format("#%02X%02X%02X", red, green, blue);
    }
    return String.format("#%02X%02X%02X%02X", red, green, blue, alpha);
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

  public int getAlpha()
  {
    return alpha;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    Color other = (Color) obj;
    return new EqualsBuilder()
            .append(red, other.red)
            .append(green, other.green)
            .append(blue, other.blue)
            .append(alpha, other.alpha)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(13, 43)
            .append(red)
            .append(green)
            .append(blue)
            .append(alpha)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return "[r=" + red + ", g=" + green + ", b=" + blue + ", a=" + alpha + "]";
  }
}
