// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.border;

import com.solvozo.base.application.util.Color;

/** A line of a color and thickness around the component. */
public class ULCLineBorder extends ULCAbstractBorder
{
  private static final long serialVersionUID = 1L;

  private final Color color;
  private final int thickness;

  public ULCLineBorder(Color color, int thickness)
  {
    this.color = color;
    this.thickness = thickness;
  }

  public Color getLineColor()
  {
    return color;
  }
}
