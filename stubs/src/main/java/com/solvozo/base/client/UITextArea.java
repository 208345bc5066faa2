// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JTextArea;

/** Client half of a text area. */
public class UITextArea extends UITextComponent
{
  /** the swing area of a client text area */
  public static class BasicTextArea extends JTextArea implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UITextArea owner;

    public BasicTextArea(UITextArea owner)
    {
      this.owner = owner;
    }

    @Override
    public UITextArea getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicTextArea(this);
  }

  public JTextArea getBasicTextArea()
  {
    return (JTextArea) getBasicObject();
  }

  public void setLineWrap(boolean wrap)
  {
    getBasicTextArea().setLineWrap(wrap);
  }
}
