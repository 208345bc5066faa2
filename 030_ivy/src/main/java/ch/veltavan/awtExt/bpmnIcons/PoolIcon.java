package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * A pool or lane: a rectangle with the band for its name on the left.
 */
public class PoolIcon extends AbstractBpmnIcon
{
  public PoolIcon()
  {
    super(ActivityIcon.WIDTH, ActivityIcon.HEIGHT);
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    int w = getIconWidth();
    int h = getIconHeight();
    paintFilled(g, new Rectangle2D.Float(1f, 1f, w - 2f, h - 2f), style, 1.5f);
    g.draw(new Line2D.Float(10f, 1f, 10f, h - 1f));
  }
}
