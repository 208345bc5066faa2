// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

import com.solvozo.base.client.UIProxy;

/** Client half of a line border; the arguments of the server are the color and the thickness. */
public class UILineBorder extends UIProxy
{
  /** the swing border of a client line border */
  public class BasicLineBorder extends LineBorder
  {
    private static final long serialVersionUID = 1L;

    private final int arc;

    public BasicLineBorder(Color color, int thickness)
    {
      this(color, thickness, 0);
    }

    /** a line border whose corners are rounded with the given arc (0: square corners) */
    public BasicLineBorder(Color color, int thickness, int arc)
    {
      super(color, thickness, arc > 0);
      this.arc = arc;
    }

    @Override
    public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
    {
      if (arc <= 0)
      {
        super.paintBorder(component, graphics, x, y, width, height);
        return;
      }
      Color oldColor = graphics.getColor();
      graphics.setColor(getLineColor());
      for (int i = 0; i < getThickness(); i++)
      {
        graphics.drawRoundRect(x + i, y + i, width - i - i - 1, height - i - i - 1, arc, arc);
      }
      graphics.setColor(oldColor);
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    Color color = arguments.length > 0 && arguments[0] instanceof Color value ? value : Color.black;
    int thickness = arguments.length > 1 && arguments[1] instanceof Integer value ? value : 1;
    return new BasicLineBorder(color, thickness);
  }
}
