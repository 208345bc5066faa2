package ch.veltavan.awtExt.bpmnIcons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.Icon;

/**
 * Base of the BPMN icons: a fixed size, and painting with antialiasing in the colors of a style.
 * Subclasses paint their shape with its origin at 0,0.
 */
abstract class AbstractBpmnIcon implements ISimpleBpmnIcon
{
  private final int width;
  private final int height;

  AbstractBpmnIcon(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  @Override
  public int getIconWidth()
  {
    return width;
  }

  @Override
  public int getIconHeight()
  {
    return height;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y, BpmnIconColorStyle style)
  {
    if (style == null)
    {
      style = DefaultBpmnIconColorStyles.WHITE;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    try
    {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.translate(x, y);
      paintShape(c, g2, style);
    }
    finally
    {
      g2.dispose();
    }
  }

  /**
   * Paints the symbol with its top left corner at 0,0.
   */
  protected abstract void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style);

  /**
   * Fills the shape with the background of the style (a gradient from the upper to the lower
   * color) and draws its outline in the border color with the given line width.
   */
  protected void paintFilled(Graphics2D g, Shape shape, BpmnIconColorStyle style, float lineWidth)
  {
    Color upper = style.getUpperColor();
    Color lower = style.getLowerColor();
    if (upper == null)
    {
      upper = lower;
    }
    if (lower == null)
    {
      lower = upper;
    }
    if (upper == null)
    {
      upper = lower = Color.WHITE;
    }
    var bounds = shape.getBounds2D();
    if (upper.equals(lower))
    {
      g.setPaint(upper);
    }
    else
    {
      g.setPaint(new GradientPaint(0f, (float) bounds.getMinY(), upper, 0f, (float) bounds.getMaxY(), lower));
    }
    g.fill(shape);
    paintOutline(g, shape, style, lineWidth);
  }

  protected void paintOutline(Graphics2D g, Shape shape, BpmnIconColorStyle style, float lineWidth)
  {
    g.setPaint(borderColor(style));
    g.setStroke(new BasicStroke(lineWidth));
    g.draw(shape);
  }

  protected static Color borderColor(BpmnIconColorStyle style)
  {
    return style.getBorderColor() == null ? Color.BLACK : style.getBorderColor();
  }

  /**
   * Paints the icon centered in a box of the given size at 0,0.
   */
  protected static void paintCentered(Component c, Graphics2D g, Icon icon, int boxWidth, int boxHeight)
  {
    if (icon == null)
    {
      return;
    }
    int x = (boxWidth - icon.getIconWidth()) / 2;
    int y = (boxHeight - icon.getIconHeight()) / 2;
    icon.paintIcon(c, g, x, y);
  }
}
