// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A toggle button shown as radio button. */
public class ULCRadioButton extends ULCToggleButton
{
  private static final long serialVersionUID = 1L;

  public ULCRadioButton()
  {
  }

  public ULCRadioButton(String text)
  {
    super(text);
  }

  public ULCRadioButton(String text, boolean selected)
  {
    super(text, selected);
  }

  public ULCRadioButton(com.solvozo.base.application.util.ULCIcon icon)
  {
    super(icon);
  }

  public ULCRadioButton(com.solvozo.base.application.util.ULCIcon icon, boolean selected)
  {
    super(icon, selected);
  }

  public ULCRadioButton(String text, com.solvozo.base.application.util.ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCRadioButton(String text, com.solvozo.base.application.util.ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
  }

  public ULCRadioButton(IAction action)
  {
    super(action);
  }
}
