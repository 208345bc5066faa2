// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane split in two by a divider that the user can move: left and right, or top and bottom. */
public class ULCSplitPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  public static final int VERTICAL_SPLIT = 0;
  public static final int HORIZONTAL_SPLIT = 1;

  private int orientation;
  private boolean continuousLayout;
  private double dividerLocation = -1;
  private int dividerSize = -1;
  private ULCComponent leftComponent;
  private ULCComponent rightComponent;

  public ULCSplitPane()
  {
    this(HORIZONTAL_SPLIT);
  }

  public ULCSplitPane(int orientation)
  {
    this(orientation, false);
  }

  public ULCSplitPane(int orientation, boolean continuousLayout)
  {
    this(orientation, continuousLayout, null, null);
  }

  public ULCSplitPane(int orientation, ULCComponent leftComponent, ULCComponent rightComponent)
  {
    this(orientation, false, leftComponent, rightComponent);
  }

  public ULCSplitPane(int orientation, boolean continuousLayout, ULCComponent leftComponent, ULCComponent rightComponent)
  {
    this.orientation = orientation;
    this.continuousLayout = continuousLayout;
    setLeftComponent(leftComponent);
    setRightComponent(rightComponent);
  }

  public int getOrientation() { return orientation; }
  public void setOrientation(int orientation) { int old = this.orientation; this.orientation = orientation; setStateUI("orientation", old, orientation); }
  public int getDividerSize() { return dividerSize; }
  public void setDividerSize(int size) { int old = dividerSize; dividerSize = size; setStateUI("dividerSize", old, size); }

  /** the divider location: a proportion (0..1) of the pane's size, or -1 if the client decides */
  public double getDividerLocation() { return dividerLocation; }
  /** the divider location as proportion (0..1) of the pane's size */
  public double getDividerLocationRelative() { return dividerLocation; }
  public void setDividerLocation(double location) { dividerLocation = location; setStateUI("dividerLocation", location); }

  public ULCComponent getLeftComponent() { return leftComponent; }

  public void setLeftComponent(ULCComponent component)
  {
    if (leftComponent != null)
    {
      remove(leftComponent);
    }
    leftComponent = component;
    if (component != null)
    {
      add(component, "left");
    }
  }

  public void setRightComponent(ULCComponent component)
  {
    if (rightComponent != null)
    {
      remove(rightComponent);
    }
    rightComponent = component;
    if (component != null)
    {
      add(component, "right");
    }
  }
}
