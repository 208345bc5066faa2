// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.border;

import java.awt.Color;

import javax.swing.border.LineBorder;

import com.solvozo.base.client.UIProxy;

/** Client half of a line border; the arguments of the server are the color and the thickness. */
public class UILineBorder extends UIProxy
{
  /** the swing border of a client line border */
  public static class BasicLineBorder extends LineBorder
  {
    private static final long serialVersionUID = 1L;

    public BasicLineBorder(Color color, int thickness)
    {
      super(color, thickness);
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
