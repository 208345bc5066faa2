// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JButton;

/** Client half of a push button. */
public class UIButton extends UIAbstractButton
{
  /** the swing button of a client button */
  public static class BasicButton extends JButton implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UIButton owner;

    public BasicButton(UIButton owner)
    {
      this.owner = owner;
    }

    @Override
    public UIButton getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicButton(this);
  }

  public BasicButton getBasicButton()
  {
    return (BasicButton) getBasicObject();
  }
}
