// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JComboBox;

/** Client half of a combo box: the selected index is sent to the server. */
public class UIComboBox extends UIComponent
{
  /** the swing combo box of a client combo box */
  public static class BasicComboBox extends JComboBox<Object> implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UIComboBox owner;

    public BasicComboBox(UIComboBox owner)
    {
      this.owner = owner;
    }

    @Override
    public UIComboBox getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicComboBox(this);
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicComboBox().addActionListener(event -> updateStateULC("selectedIndex",
            getBasicComboBox().getSelectedIndex()));
  }

  @SuppressWarnings("unchecked")
  public JComboBox<Object> getBasicComboBox()
  {
    return (JComboBox<Object>) getBasicObject();
  }
}
