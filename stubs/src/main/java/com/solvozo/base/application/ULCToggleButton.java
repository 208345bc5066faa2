// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.util.ULCIcon;

/** A button that stays selected until it is clicked again (or another button of its group is selected). */
public class ULCToggleButton extends ULCAbstractButton
{
  private static final long serialVersionUID = 1L;

  private boolean selected;
  private ULCButtonGroup group;

  public ULCToggleButton()
  {
  }

  public ULCToggleButton(String text)
  {
    super(text);
  }

  public ULCToggleButton(String text, boolean selected)
  {
    super(text);
    this.selected = selected;
  }

  public ULCToggleButton(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCToggleButton(ULCIcon icon)
  {
    super(icon);
  }

  public ULCToggleButton(ULCIcon icon, boolean selected)
  {
    super(icon);
    this.selected = selected;
  }

  public ULCToggleButton(String text, ULCIcon icon, boolean selected)
  {
    super(text, icon);
    this.selected = selected;
  }

  public ULCToggleButton(IAction action)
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
    if (selected && group != null)
    {
      group.selected(this);
    }
    setStateUI("selected", old, selected);
  }

  public ULCButtonGroup getGroup()
  {
    return group;
  }

  /** set by the group when the button is added to it or removed from it */
  void setGroup(ULCButtonGroup group)
  {
    this.group = group;
  }
}
