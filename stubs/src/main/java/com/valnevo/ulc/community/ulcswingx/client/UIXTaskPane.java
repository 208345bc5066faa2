// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.client;

import org.jdesktop.swingx.JXTaskPane;

import com.solvozo.base.client.UIContainer;

/** Client half of a task pane: expanding and collapsing is sent to the server. */
public class UIXTaskPane extends UIContainer
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    JXTaskPane pane = new JXTaskPane();
    pane.addPropertyChangeListener("collapsed", event -> updateStateULC("collapsed", pane.isCollapsed()));
    return pane;
  }

  public JXTaskPane getBasicTaskPane()
  {
    return (JXTaskPane) getBasicObject();
  }

  @Override
  protected void addComponent(com.solvozo.base.client.UIComponent component, Object constraints, int index)
  {
    getBasicTaskPane().getContentPane().add(component.getBasicComponent(), constraints, index);
    revalidate();
  }

  @Override
  protected void removeComponent(com.solvozo.base.client.UIComponent component)
  {
    getBasicTaskPane().getContentPane().remove(component.getBasicComponent());
    revalidate();
  }
}
