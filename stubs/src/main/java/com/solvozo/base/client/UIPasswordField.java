// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JPasswordField;

/** Client half of a password field. */
public class UIPasswordField extends UITextField
{
  /** the swing field of a client password field */
  public static class BasicPasswordField extends JPasswordField implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UIPasswordField owner;

    public BasicPasswordField(UIPasswordField owner)
    {
      this.owner = owner;
    }

    @Override
    public UIPasswordField getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicPasswordField(this);
  }
}
