// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JPanel;

/** Client half of a pane with a grid bag layout. */
public class UIGridBagLayoutPane extends UIContainer
{
  /** the swing panel of the pane */
  public static class BasicGridBagLayoutPane extends JPanel
  {
    private static final long serialVersionUID = 1L;

    public BasicGridBagLayoutPane()
    {
      super(new java.awt.GridBagLayout());
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicGridBagLayoutPane();
  }

  /** changes the constraints of a component of the pane */
  public void setConstraints(java.awt.Component component, java.awt.GridBagConstraints constraints)
  {
    ((java.awt.GridBagLayout) getBasicContainer().getLayout()).setConstraints(component, constraints);
    revalidate();
  }
}
