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

  public ULCCheckBoxMenuItem(String text, boolean selected)
  {
    super(text);
    this.selected = selected;
  }

  public ULCCheckBoxMenuItem(com.solvozo.base.application.util.ULCIcon icon)
  {
    super(icon);
  }

  public ULCCheckBoxMenuItem(String text, com.solvozo.base.application.util.ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCCheckBoxMenuItem(String text, com.solvozo.base.application.util.ULCIcon icon, boolean selected)
  {
    super(text, icon);
    this.selected = selected;
  }

  public ULCCheckBoxMenuItem(IAction action)
  {
    super(action);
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
