// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A menu item that can be selected. */
public class ULCCheckBoxMenuItem extends ULCMenuItem
{
  private static final long serialVersionUID = 1L;

  private boolean selected;

  public ULCCheckBoxMenuItem()
  {
  }

  public ULCCheckBoxMenuItem(String text)
  {
    super(text);
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    boolean old = this.selected;
    this.selected = selected;
    setStateUI("selected", old, selected);
  }
}
