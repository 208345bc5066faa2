package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.util.Color;

/**
 * A color of the client's look and feel, known there under its key (client:
 * javax.swing.plaf.ColorUIResource). The client takes the color its look and feel holds under the
 * key, or this color if it holds none.
 */
public class ColorUIResource extends Color
{
  private static final long serialVersionUID = 1L;

  private final String fKey;

  public ColorUIResource(String key, Color color)
  {
    super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    fKey = key;
  }

  /**
   * @return the key of the color in the client's look and feel
   */
  public String getKey()
  {
    return fKey;
  }
}
