// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JPanel;

/** Client half of a pane with a card layout. */
public class UICardPane extends UIContainer
{
  /** the swing panel of the pane */
  public static class BasicCardPane extends JPanel
  {
    private static final long serialVersionUID = 1L;

    public BasicCardPane()
    {
      super(new java.awt.CardLayout());
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicCardPane();
  }
}
