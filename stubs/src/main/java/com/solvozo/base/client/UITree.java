// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JTree;

/** Client half of a tree. */
public class UITree extends UIComponent
{
  /** the swing tree of a client tree */
  public static class BasicTree extends JTree implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UITree owner;

    public BasicTree(UITree owner)
    {
      this.owner = owner;
    }

    @Override
    public UITree getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicTree(this);
  }

  public BasicTree getBasicTree()
  {
    return (BasicTree) getBasicObject();
  }
}
