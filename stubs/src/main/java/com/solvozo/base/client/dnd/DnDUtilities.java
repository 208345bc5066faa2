// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.dnd;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** Scrolling of components while something is dragged over them. */
public final class DnDUtilities
{
  private static final int AUTOSCROLL_MARGIN = 12;

  private DnDUtilities()
  {
  }

  /** the border area in which dragging scrolls the component */
  public static Insets getAutoscrollInsets(JComponent component)
  {
    Rectangle visible = component.getVisibleRect();
    Insets insets = component.getInsets();
    return new Insets(visible.y + insets.top + AUTOSCROLL_MARGIN, visible.x + insets.left + AUTOSCROLL_MARGIN,
            component.getHeight() - visible.y - visible.height + insets.bottom + AUTOSCROLL_MARGIN,
            component.getWidth() - visible.x - visible.width + insets.right + AUTOSCROLL_MARGIN);
  }

  /** scrolls the component so that the area around the cursor location becomes visible */
  public static void autoscroll(Point cursorLocation, JComponent component)
  {
    Rectangle area = new Rectangle(cursorLocation.x - AUTOSCROLL_MARGIN, cursorLocation.y - AUTOSCROLL_MARGIN,
            2 * AUTOSCROLL_MARGIN, 2 * AUTOSCROLL_MARGIN);
    component.scrollRectToVisible(area);
  }
}
