// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** Client half of a component whose content is created when it is first shown. */
public class UILazyComponent extends UIComponent
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JPanel(new BorderLayout());
  }

  public JPanel getBasicLazyComponent()
  {
    return (JPanel) getBasicObject();
  }
}
