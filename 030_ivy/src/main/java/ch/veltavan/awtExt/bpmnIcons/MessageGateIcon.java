/*
 * Paints a message gate as a 20×20 envelope: a rectangle, a V-shaped flap from its top corners to
 * the center, and then its outline.
 */
package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * A gate through which messages enter (unfilled envelope) or leave (filled envelope).
 */
public class MessageGateIcon extends AbstractBpmnIcon
{
  static final int SIZE = 20;

  private final boolean outgoing;

  public MessageGateIcon(boolean outgoing)
  {
    super(SIZE, SIZE);
    this.outgoing = outgoing;
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    // The envelope spans 2 to 18 across and 5 to 15 down, a 16×10 rectangle.
    var envelope = new Rectangle2D.Float(2f, 5f, SIZE - 4f, SIZE - 10f);
    if (outgoing)
    {
      g.setPaint(borderColor(style));
      g.fill(envelope);
    }
    else
    {
      paintFilled(g, envelope, style, 1f);
    }
    var flap = new Path2D.Float();
    flap.moveTo(2f, 5f);
    // The flap's tip is at (10,10), the center of the box.
    flap.lineTo(SIZE / 2f, SIZE / 2f);
    flap.lineTo(SIZE - 2f, 5f);
    // The flap is drawn white on the solid outgoing envelope so it stays visible, and in the
    // border color on the unfilled one.
    g.setPaint(outgoing ? java.awt.Color.WHITE : borderColor(style));
    g.draw(flap);
    // The outline is drawn last, over both the fill and the flap.
    paintOutline(g, envelope, style, 1f);
  }

  @Override
  public String toString()
  {
    return "MessageGateIcon [outgoing=" + outgoing + "]";
  }
}
