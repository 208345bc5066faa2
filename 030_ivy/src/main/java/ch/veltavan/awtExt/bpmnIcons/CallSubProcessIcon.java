package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A call of a sub process: a rounded rectangle with a thick border.
 */
public class CallSubProcessIcon extends AbstractBpmnIcon
{
  public CallSubProcessIcon()
  {
    super(ActivityIcon.WIDTH, ActivityIcon.HEIGHT);
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    paintFilled(g, new RoundRectangle2D.Float(2f, 2f, getIconWidth() - 4f, getIconHeight() - 4f, 10f, 10f), style, 3f);
  }
}
