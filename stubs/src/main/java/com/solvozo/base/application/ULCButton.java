// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.util.ULCIcon;

/** A push button. */
public class ULCButton extends ULCAbstractButton
{
  private static final long serialVersionUID = 1L;

  public ULCButton()
  {
  }

  public ULCButton(String text)
  {
    super(text);
  }

  public ULCButton(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCButton(ULCIcon icon)
  {
    super(icon);
  }

  public ULCButton(IAction action)
  {
    super(action);
  }
}
