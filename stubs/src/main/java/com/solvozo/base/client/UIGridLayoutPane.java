// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JPanel;

/** Client half of a pane with a grid layout. */
public class UIGridLayoutPane extends UIContainer
{
  /** the swing panel of the pane */
  public static class BasicGridLayoutPane extends JPanel
  {
    private static final long serialVersionUID = 1L;

    public BasicGridLayoutPane()
    {
      super(new java.awt.GridLayout());
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicGridLayoutPane();
  }

  public void setHgap(int hgap)
  {
    ((java.awt.GridLayout) getBasicContainer().getLayout()).setHgap(hgap);
    revalidate();
  }

  public void setVgap(int vgap)
  {
    ((java.awt.GridLayout) getBasicContainer().getLayout()).setVgap(vgap);
    revalidate();
  }
}
