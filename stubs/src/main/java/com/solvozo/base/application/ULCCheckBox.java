// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.util.ULCIcon;

/** A check box: a toggle button shown as a box with a check mark. */
public class ULCCheckBox extends ULCToggleButton
{
  private static final long serialVersionUID = 1L;

  public ULCCheckBox()
  {
  }

  public ULCCheckBox(String text)
  {
    super(text);
  }

  public ULCCheckBox(String text, boolean selected)
  {
    super(text, selected);
  }

  public ULCCheckBox(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCCheckBox(ULCIcon icon)
  {
    super(icon);
  }

  public ULCCheckBox(ULCIcon icon, boolean selected)
  {
    super(icon, selected);
  }

  public ULCCheckBox(String text, ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
  }

  public ULCCheckBox(IAction action)
  {
    super(action);
  }
}
