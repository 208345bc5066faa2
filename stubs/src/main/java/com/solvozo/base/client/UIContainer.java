// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/** Client half of a container: components are added to and removed from its swing container. */
public class UIContainer extends UIComponent
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JPanel();
  }

  public Container getBasicContainer()
  {
    return (Container) getBasicObject();
  }

  /** request of the server: the component is added with the constraints at the index (-1: at the end) */
  protected void addComponent(UIComponent component, Object constraints, int index)
  {
    getBasicContainer().add(component.getBasicComponent(), constraints, index);
    revalidate();
  }

  /** request of the server: the component is removed */
  protected void removeComponent(UIComponent component)
  {
    getBasicContainer().remove(component.getBasicComponent());
    revalidate();
  }

  protected void revalidate()
  {
    Container container = getBasicContainer();
    if (container instanceof javax.swing.JComponent swing)
    {
      swing.revalidate();
    }
    else
    {
      container.validate();
    }
    container.repaint();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    for (Component child : getBasicContainer().getComponents())
    {
      child.setEnabled(enabled);
    }
  }
}
