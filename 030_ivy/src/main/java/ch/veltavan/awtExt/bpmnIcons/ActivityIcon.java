/*
 * Paints a BPMN activity in a fixed 60×40 box. paintShape fills a rounded rectangle, adds an inner
 * outline when the activity is a transaction, and paints the decorator centered on top.
 */
package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

/**
 * An activity: a rounded rectangle with its decorator in the center. A transaction has a double
 * border.
 */
public class ActivityIcon extends AbstractBpmnIcon
{
  /**
   * These sizes are package-visible because the task, call sub process, composite group and pool
   * icons reuse them as their own size.
   */
  static final int WIDTH = 60;
  static final int HEIGHT = 40;

  private final Icon decorator;
  private final boolean transaction;

  public ActivityIcon(Icon decorator, boolean transaction)
  {
    super(WIDTH, HEIGHT);
    this.decorator = decorator;
    this.transaction = transaction;
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    // An inset of 1 with a size reduced by 2 keeps the 1.5 border inside the box: the rectangle
    // spans 1 to 59 across and 1 to 39 down.
    paintFilled(g, new RoundRectangle2D.Float(1f, 1f, WIDTH - 2f, HEIGHT - 2f, 10f, 10f), style, 1.5f);
    if (transaction)
    {
      // An inset of 4 gives a 52×32 rectangle three pixels inside the outer one, forming the
      // double border.
      paintOutline(g, new RoundRectangle2D.Float(4f, 4f, WIDTH - 8f, HEIGHT - 8f, 8f, 8f), style, 1f);
    }
    paintCentered(c, g, decorator, WIDTH, HEIGHT);
  }

  @Override
  public String toString()
  {
    return "ActivityIcon [transaction=" + transaction + "]";
  }
}
