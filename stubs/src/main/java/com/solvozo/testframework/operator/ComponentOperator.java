// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.testframework.operator;

import java.awt.Component;

/** Gives test code access to a component. */
public class ComponentOperator
{
  private final Component source;

  public ComponentOperator(Component source)
  {
    this.source = source;
  }

  public Component getSource()
  {
    return source;
  }

  public void setVisible(boolean visible)
  {
    javax.swing.SwingUtilities.invokeLater(() -> source.setVisible(visible));
  }
}
