// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JScrollPane;

/** Client half of a scroll pane: the component added is its view. */
public class UIScrollPane extends UIContainer
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JScrollPane();
  }

  public JScrollPane getBasicScrollPane()
  {
    return (JScrollPane) getBasicObject();
  }

  @Override
  protected void addComponent(UIComponent component, Object constraints, int index)
  {
    getBasicScrollPane().setViewportView(component.getBasicComponent());
  }

  @Override
  protected void removeComponent(UIComponent component)
  {
    getBasicScrollPane().setViewportView(null);
  }
}
