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
}
