/*
 * Paints an embedded sub process gate as a 20×20 circle. The fill flag chooses between a solid
 * disc and a circle painted with the style's background.
 */
package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * The gate of an embedded sub process, where its flow enters (unfilled) or leaves (filled).
 */
public class GateIcon extends AbstractBpmnIcon
{
  static final int SIZE = 20;

  private final boolean fill;

  public GateIcon(boolean fill)
  {
    super(SIZE, SIZE);
    this.fill = fill;
  }

  public boolean getFill()
  {
    return fill;
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    var circle = new Ellipse2D.Float(2f, 2f, SIZE - 4f, SIZE - 4f);
    if (fill)
    {
      // Filling with the border color rather than the background, then stroking the outline in the
      // same step, makes the filled gate one solid disc.
      g.setPaint(borderColor(style));
      g.fill(circle);
      paintOutline(g, circle, style, 1.5f);
    }
    else
    {
      paintFilled(g, circle, style, 1.5f);
    }
  }

  @Override
  public String toString()
  {
    return "GateIcon [fill=" + fill + "]";
  }
}
