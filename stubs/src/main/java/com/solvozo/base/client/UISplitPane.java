// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JSplitPane;

/** Client half of a split pane: the first component added is left (top), the second right (bottom). */
public class UISplitPane extends UIContainer
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JSplitPane();
  }

  public JSplitPane getBasicSplitPane()
  {
    return (JSplitPane) getBasicObject();
  }

  @Override
  protected void addComponent(UIComponent component, Object constraints, int index)
  {
    if (getBasicSplitPane().getLeftComponent() == null || index == 0)
    {
      getBasicSplitPane().setLeftComponent(component.getBasicComponent());
    }
    else
    {
      getBasicSplitPane().setRightComponent(component.getBasicComponent());
    }
  }
}
