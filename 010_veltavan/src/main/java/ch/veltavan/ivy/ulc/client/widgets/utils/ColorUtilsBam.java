package ch.veltavan.ivy.ulc.client.widgets.utils;

import java.awt.Color;
import java.util.Objects;

/**
 * Helpers for the colors of the chart widgets.
 */
public final class ColorUtilsBam
{
  private ColorUtilsBam()
  {
  }

  /**
   * @param alpha the opacity, from 0 (transparent) to 1 (opaque)
   * @return the color with that opacity
   */
  public static Color setAlpha(Color color, float alpha)
  {
    int value = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), value);
  }

  /**
   * @return whether the colors have the same red, green, blue and alpha (both may be null)
   */
  public static boolean isEquals(Color color1, Color color2)
  {
    return Objects.equals(color1 == null ? null : color1.getRGB(), color2 == null ? null : color2.getRGB());
  }
}
