// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.AbstractButton;

/** A client button that can be in a button group. */
public interface IButtonGroupMember
{
  AbstractButton getButton();

  void setButtonGroup(UIButtonGroup group);
}
