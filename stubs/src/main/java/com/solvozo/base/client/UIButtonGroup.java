// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.ButtonGroup;

/** Client half of a button group. */
public class UIButtonGroup extends UIProxy
{
  /** the swing group of a client button group */
  public static class BasicButtonGroup extends ButtonGroup
  {
    private static final long serialVersionUID = 1L;

    private final UIButtonGroup owner;

    public BasicButtonGroup(UIButtonGroup owner)
    {
      this.owner = owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicButtonGroup(this);
  }

  public ButtonGroup getBasicButtonGroup()
  {
    return (ButtonGroup) getBasicObject();
  }
}
