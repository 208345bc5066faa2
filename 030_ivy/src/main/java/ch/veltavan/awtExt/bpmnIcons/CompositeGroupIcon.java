package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * An embedded sub process: a rounded rectangle with the collapsed marker (a plus in a box) at the
 * bottom center.
 */
public class CompositeGroupIcon extends AbstractBpmnIcon
{
  public CompositeGroupIcon()
  {
    super(ActivityIcon.WIDTH, ActivityIcon.HEIGHT);
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    int w = getIconWidth();
    int h = getIconHeight();
    paintFilled(g, new RoundRectangle2D.Float(1f, 1f, w - 2f, h - 2f, 10f, 10f), style, 1.5f);
    float box = 10f;
    float x = (w - box) / 2f;
    float y = h - box - 3f;
    paintOutline(g, new Rectangle2D.Float(x, y, box, box), style, 1f);
    g.draw(new Line2D.Float(x + 2f, y + box / 2f, x + box - 2f, y + box / 2f));
    g.draw(new Line2D.Float(x + box / 2f, y + 2f, x + box / 2f, y + box - 2f));
  }
}
