// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JToolBar;

/** Client half of a tool bar. */
public class UIToolBar extends UIContainer
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JToolBar();
  }
}
