package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Color;
import java.util.Objects;

/**
 * The colors a BPMN icon is painted with: the upper and lower color of its (gradient) background
 * and the color of its border. A null background color leaves that part to the other one; with
 * none the background is white.
 */
public final class BpmnIconColorStyle
{
  private final Color upperColor;
  private final Color lowerColor;
  private final Color borderColor;

  public BpmnIconColorStyle(Color upperColor, Color lowerColor, Color borderColor)
  {
    this.upperColor = upperColor;
    this.lowerColor = lowerColor;
    this.borderColor = borderColor;
  }

  public Color getUpperColor()
  {
    return upperColor;
  }

  public Color getLowerColor()
  {
    return lowerColor;
  }

  public Color getBorderColor()
  {
    return borderColor;
  }

  /**
   * Encodes the colors as <code>upper|lower|border</code>, each as signed decimal ARGB value (e.g.
   * opaque red gives "-65536") or empty if null: the form the style of a diagram element is stored
   * in.
   */
  public String encode()
  {
    return encode(upperColor) + "|" + encode(lowerColor) + "|" + encode(borderColor);
  }

  private static String encode(Color color)
  {
    if (color == null)
    {
      return "";
    }
    int argb = (color.getAlpha() << 24) + (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
    return Integer.toString(argb);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    BpmnIconColorStyle other = (BpmnIconColorStyle) obj;
    return Objects.equals(upperColor, other.upperColor)
            && Objects.equals(lowerColor, other.lowerColor)
            && Objects.equals(borderColor, other.borderColor);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(upperColor, lowerColor, borderColor);
  }

  @Override
  public String toString()
  {
    return "BpmnIconColorStyle [" + encode() + "]";
  }
}
