package ch.veltavan.awtExt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Helpers for AWT and Swing layouts and windows.
 */
public final class AWTUtil
{
  private AWTUtil()
  {
  }

  /**
   * Adds the component to the container with the given grid bag constraints. A container that has
   * no grid bag layout yet gets one.
   *
   * @param fill one of the GridBagConstraints fill values, e.g. GridBagConstraints.BOTH
   * @param anchor one of the GridBagConstraints anchor values, e.g. GridBagConstraints.NORTHWEST
   * @param top the top inset
   * @param left the left inset
   * @param bottom the bottom inset
   * @param right the right inset
   */
  public static void constrain(Container container, Component component, int gridx, int gridy, int gridwidth,
          int gridheight, int fill, int anchor, double weightx, double weighty, int top, int left, int bottom,
          int right)
  {
    if (!(container.getLayout() instanceof GridBagLayout))
    {
      container.setLayout(new GridBagLayout());
    }
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = gridheight;
    constraints.fill = fill;
    constraints.anchor = anchor;
    constraints.weightx = weightx;
    constraints.weighty = weighty;
    constraints.insets = new Insets(top, left, bottom, right);
    container.add(component, constraints);
  }

  /**
   * Moves the window to the center of the screen area that is not covered by task bars.
   */
  public static void centerWindowOnScreen(Window window)
  {
    Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Dimension size = window.getSize();
    int x = screen.x + Math.max(0, (screen.width - size.width) / 2);
    int y = screen.y + Math.max(0, (screen.height - size.height) / 2);
    window.setLocation(x, y);
  }
}
