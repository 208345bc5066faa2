// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.testframework.operator;

import java.awt.Component;
import java.awt.Container;

/** Gives test code access to a container and finds components in it. */
public class AWTContainerOperator
{
  private final Container container;

  public AWTContainerOperator(Container container)
  {
    this.container = container;
  }

  public Container getContainer()
  {
    return container;
  }

  public ComponentOperator getJemmyComponentOperator()
  {
    return new ComponentOperator(container);
  }

  /** the first component in the container (depth first) that the chooser accepts, or null */
  public Component findComponent(IComponentChooser chooser)
  {
    return find(container, chooser);
  }

  private static Component find(Component component, IComponentChooser chooser)
  {
    if (chooser.checkComponent(component))
    {
      return component;
    }
    if (component instanceof Container parent)
    {
      for (Component child : parent.getComponents())
      {
        Component found = find(child, chooser);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }
}
