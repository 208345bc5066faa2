// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A menu item that can be selected, shown as radio button. */
public class ULCRadioButtonMenuItem extends ULCCheckBoxMenuItem
{
  private static final long serialVersionUID = 1L;

  public ULCRadioButtonMenuItem()
  {
  }

  public ULCRadioButtonMenuItem(String text)
  {
    super(text);
  }

  public ULCRadioButtonMenuItem(String text, boolean selected)
  {
    super(text, selected);
  }

  public ULCRadioButtonMenuItem(com.solvozo.base.application.util.ULCIcon icon)
  {
    super(icon);
  }

  public ULCRadioButtonMenuItem(String text, com.solvozo.base.application.util.ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCRadioButtonMenuItem(String text, com.solvozo.base.application.util.ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
  }

  public ULCRadioButtonMenuItem(IAction action)
  {
    super(action);
  }
}
