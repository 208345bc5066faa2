// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane that places its components at its borders and in its center. */
public class ULCBorderLayoutPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  public static final String NORTH = "North";
  public static final String SOUTH = "South";
  public static final String EAST = "East";
  public static final String WEST = "West";
  public static final String CENTER = "Center";

  private int hgap;
  private int vgap;

  public ULCBorderLayoutPane()
  {
  }

  public ULCBorderLayoutPane(int hgap, int vgap)
  {
    this.hgap = hgap;
    this.vgap = vgap;
  }

  /** adds the component at the position; a component already there is replaced */
  public void add(ULCComponent component, String position)
  {
    String place = position == null ? CENTER : position;
    for (ULCComponent other : getComponents())
    {
      if (place.equals(getConstraintsOf(other)))
      {
        remove(other);
      }
    }
    super.add(component, place);
  }

  @Override
  public void add(ULCComponent component)
  {
    add(component, CENTER);
  }

  public int getHgap()
  {
    return hgap;
  }

  public int getVgap()
  {
    return vgap;
  }

  public void setHgap(int hgap)
  {
    this.hgap = hgap;
    setStateUI("hgap", hgap);
  }

  public void setVgap(int vgap)
  {
    this.vgap = vgap;
    setStateUI("vgap", vgap);
  }
}
