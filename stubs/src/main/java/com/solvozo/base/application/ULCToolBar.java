// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A bar of buttons and other components, horizontal or vertical; it may be floatable. */
public class ULCToolBar extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;

  private int orientation;
  private boolean floatable = true;
  private boolean rollover;

  public ULCToolBar()
  {
    this(null, HORIZONTAL);
  }

  public ULCToolBar(int orientation)
  {
    this(null, orientation);
  }

  public ULCToolBar(String name)
  {
    this(name, HORIZONTAL);
  }

  public ULCToolBar(String name, int orientation)
  {
    this.orientation = orientation;
    if (name != null)
    {
      setName(name);
    }
  }

  public int getOrientation() { return orientation; }
  public void setOrientation(int orientation) { int old = this.orientation; this.orientation = orientation; setStateUI("orientation", old, orientation); }
  public boolean isRollover() { return rollover; }
}
