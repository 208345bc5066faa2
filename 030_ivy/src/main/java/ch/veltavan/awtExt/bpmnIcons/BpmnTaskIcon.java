package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

/**
 * A BPMN task: a rounded rectangle with its task type marker (user, service, script, ...) in the
 * upper left corner.
 */
public class BpmnTaskIcon extends AbstractBpmnIcon
{
  private final Icon marker;

  public BpmnTaskIcon(Icon marker)
  {
    super(ActivityIcon.WIDTH, ActivityIcon.HEIGHT);
    this.marker = marker;
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    paintFilled(g, new RoundRectangle2D.Float(1f, 1f, getIconWidth() - 2f, getIconHeight() - 2f, 10f, 10f), style, 1.5f);
    if (marker != null)
    {
      marker.paintIcon(c, g, 4, 4);
    }
  }
}
