/*
 * Paints a BPMN event as a 30×30 circle whose border depends on the event type, with the decorator
 * centered over it.
 */
package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
 * A BPMN event: a circle whose border tells its type (thin: start, double: intermediate, thick:
 * end), with an optional decorator in its center.
 */
public class EventIcon extends AbstractBpmnIcon
{
  static final int SIZE = 30;

  private final EventTypes type;
  private final Icon decorator;

  public EventIcon(EventTypes type, Icon decorator)
  {
    super(SIZE, SIZE);
    this.type = type;
    this.decorator = decorator;
  }

  public EventTypes getType()
  {
    return type;
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    // An inset of 2 gives a 26-wide circle, so even the width-3 end border stays inside the 30×30
    // area.
    var circle = new Ellipse2D.Float(2f, 2f, SIZE - 4f, SIZE - 4f);
    // The type must not be null, because switching on a null enum throws NullPointerException.
    switch (type)
    {
      case END_EVENT:
        paintFilled(g, circle, style, 3f);
        break;
      case INTERMEDIATE_EVENT:
        paintFilled(g, circle, style, 1f);
        // This second ring is inset by 5, making it 20 wide and three pixels inside the first
        // ring, which gives the intermediate double border.
        paintOutline(g, new Ellipse2D.Float(5f, 5f, SIZE - 10f, SIZE - 10f), style, 1f);
        break;
      // START_EVENT and any value added later fall here and get the thin 1.5 border.
      default:
        paintFilled(g, circle, style, 1.5f);
        break;
    }
    paintCentered(c, g, decorator, SIZE, SIZE);
  }

  @Override
  public String toString()
  {
    return "EventIcon [type=" + type + "]";
  }
}
