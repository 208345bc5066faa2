// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane that places its components in a row (X_AXIS) or a column (Y_AXIS). */
public class ULCBoxLayoutPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  public static final int X_AXIS = 0;
  public static final int Y_AXIS = 1;

  private final int axis;

  public ULCBoxLayoutPane()
  {
    this(X_AXIS);
  }

  public ULCBoxLayoutPane(int axis)
  {
    this.axis = axis;
  }
}
