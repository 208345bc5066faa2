// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JTextField;

/** Client half of a text field. */
public class UITextField extends UITextComponent
{
  /** the swing field of a client text field */
  public static class BasicTextField extends JTextField implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UITextField owner;

    public BasicTextField(UITextField owner)
    {
      this.owner = owner;
    }

    @Override
    public UITextField getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicTextField(this);
  }

  public JTextField getBasicTextField()
  {
    return (JTextField) getBasicObject();
  }

  public void setColumns(int columns)
  {
    getBasicTextField().setColumns(columns);
  }

  public void setHorizontalAlignment(int alignment)
  {
    getBasicTextField().setHorizontalAlignment(alignment);
  }
}
