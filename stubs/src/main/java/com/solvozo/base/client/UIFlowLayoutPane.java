// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JPanel;

/** Client half of a pane with a flow layout. */
public class UIFlowLayoutPane extends UIContainer
{
  /** the swing panel of the pane */
  public static class BasicFlowLayoutPane extends JPanel
  {
    private static final long serialVersionUID = 1L;

    public BasicFlowLayoutPane()
    {
      super(new java.awt.FlowLayout());
    }

    /** the panel of the given client pane */
    public BasicFlowLayoutPane(UIFlowLayoutPane uiPane)
    {
      this();
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicFlowLayoutPane();
  }
}
