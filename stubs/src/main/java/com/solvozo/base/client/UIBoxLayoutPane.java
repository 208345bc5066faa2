// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** Client half of a pane with a box layout; the argument of the server is the axis (0 x, 1 y). */
public class UIBoxLayoutPane extends UIContainer
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    JPanel panel = new JPanel();
    int axis = arguments.length > 0 && arguments[0] instanceof Integer value ? value : BoxLayout.X_AXIS;
    panel.setLayout(new BoxLayout(panel, axis == 1 ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
    return panel;
  }
}
