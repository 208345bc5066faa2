/*
 * Paints a gateway as a diamond in a 32×32 box, with the decorator centered on top.
 */
package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import javax.swing.Icon;

/**
 * A gateway: a diamond with an optional decorator in its center.
 */
public class GatewayIcon extends AbstractBpmnIcon
{
  static final int SIZE = 32;

  private final Icon decorator;

  public GatewayIcon(Icon decorator)
  {
    super(SIZE, SIZE);
    this.decorator = decorator;
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    var diamond = new Path2D.Float();
    // The corners are the edge midpoints moved in by 1: (16,1), (31,16), (16,31) and (1,16).
    // closePath joins the last corner back to the first.
    diamond.moveTo(SIZE / 2f, 1f);
    diamond.lineTo(SIZE - 1f, SIZE / 2f);
    diamond.lineTo(SIZE / 2f, SIZE - 1f);
    diamond.lineTo(1f, SIZE / 2f);
    diamond.closePath();
    paintFilled(g, diamond, style, 1.5f);
    paintCentered(c, g, decorator, SIZE, SIZE);
  }
}
