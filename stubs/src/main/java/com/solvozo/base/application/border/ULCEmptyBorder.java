// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.border;

import com.solvozo.base.application.util.Insets;

/** Empty space around the component. */
public class ULCEmptyBorder extends ULCAbstractBorder
{
  private static final long serialVersionUID = 1L;

  private final Insets insets;

  public ULCEmptyBorder(int top, int left, int bottom, int right)
  {
    this.insets = new Insets(top, left, bottom, right);
  }

  public Insets getBorderInsets()
  {
    return insets;
  }
}
