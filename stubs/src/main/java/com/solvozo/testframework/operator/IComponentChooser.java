// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.testframework.operator;

import java.awt.Component;

/** Chooses the component a test operator works on. */
public interface IComponentChooser
{
  boolean checkComponent(Component component);

  String getDescription();
}
