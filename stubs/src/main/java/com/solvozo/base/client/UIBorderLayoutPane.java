// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JPanel;

/** Client half of a pane with a border layout. */
public class UIBorderLayoutPane extends UIContainer
{
  /** the swing panel of the pane */
  public static class BasicBorderLayoutPane extends JPanel
  {
    private static final long serialVersionUID = 1L;

    public BasicBorderLayoutPane()
    {
      super(new java.awt.BorderLayout());
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicBorderLayoutPane();
  }
}
