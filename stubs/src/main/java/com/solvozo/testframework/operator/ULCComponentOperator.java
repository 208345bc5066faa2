// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.testframework.operator;

import java.awt.Component;

/** Gives test code access to the component of a container that the chooser accepts. */
public class ULCComponentOperator
{
  private final ComponentOperator operator;

  /** @throws IllegalStateException if the container holds no such component */
  public ULCComponentOperator(AWTContainerOperator container, IComponentChooser chooser)
  {
    Component component = container.findComponent(chooser);
    if (component == null)
    {
      throw new IllegalStateException("No component found: " + chooser.getDescription());
    }
    operator = new ComponentOperator(component);
  }

  public ComponentOperator getJemmyOperator()
  {
    return operator;
  }
}
