// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JPopupMenu;

/** Client half of a popup menu. */
public class UIPopupMenu extends UIContainer
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JPopupMenu();
  }

  public JPopupMenu getBasicPopupMenu()
  {
    return (JPopupMenu) getBasicObject();
  }
}
