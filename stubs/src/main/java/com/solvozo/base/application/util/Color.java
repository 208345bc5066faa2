// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.util;

import java.io.Serializable;

/** An RGB color with alpha, immutable; the server side value of a component color. */
public class Color implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final Color white = new Color(255, 255, 255);
  public static final Color lightGray = new Color(192, 192, 192);
  public static final Color gray = new Color(128, 128, 128);
  public static final Color black = new Color(0, 0, 0);
  public static final Color red = new Color(255, 0, 0);
  public static final Color pink = new Color(255, 175, 175);
  public static final Color orange = new Color(255, 200, 0);
  public static final Color yellow = new Color(255, 255, 0);
  public static final Color green = new Color(0, 255, 0);
  public static final Color magenta = new Color(255, 0, 255);
  public static final Color blue = new Color(0, 0, 255);

  private final int r;
  private final int g;
  private final int b;
  private final int alpha;

  public Color(int red, int green, int blue)
  {
    this(red, green, blue, 255);
  }

  public Color(int red, int green, int blue, int alpha)
  {
    check(red);
    check(green);
    check(blue);
    check(alpha);
    this.r = red;
    this.g = green;
    this.b = blue;
    this.alpha = alpha;
  }

  /** @param rgb the color as 0xRRGGBB */
  public Color(int rgb)
  {
    this((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
  }

  private static void check(int value)
  {
    if (value < 0 || value > 255)
    {
      throw new IllegalArgumentException("Color value outside of 0..255: " + value);
    }
  }

  public int getRed()
  {
    return r;
  }

  public int getGreen()
  {
    return g;
  }

  public int getBlue()
  {
    return b;
  }

  public int getAlpha()
  {
    return alpha;
  }

  /** the color as 0xAARRGGBB */
  public int getRGB()
  {
    return (alpha << 24) | (r << 16) | (g << 8) | b;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Color other && other.getRGB() == getRGB();
  }

  @Override
  public int hashCode()
  {
    return getRGB();
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "[r=" + r + ",g=" + g + ",b=" + b + ",a=" + alpha + "]";
  }
}
