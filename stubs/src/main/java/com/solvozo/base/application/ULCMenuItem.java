// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.util.ULCIcon;

/** An item of a menu. */
public class ULCMenuItem extends ULCAbstractButton
{
  private static final long serialVersionUID = 1L;

  private String accelerator;

  public ULCMenuItem()
  {
  }

  public ULCMenuItem(String text)
  {
    super(text);
  }

  public ULCMenuItem(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  /** a menu item with the text and the mnemonic key (a key code) */
  public ULCMenuItem(String text, int mnemonic)
  {
    this(text);
    setMnemonic(mnemonic);
  }

  public ULCMenuItem(ULCIcon icon)
  {
    super(icon);
  }

  public ULCMenuItem(IAction action)
  {
    super(action);
  }

  /** the key stroke that triggers the item, e.g. "control S" */
  public String getAccelerator()
  {
    return accelerator;
  }
}
