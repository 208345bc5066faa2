// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

/** Client half of a toggle button: the selected state is sent to the server. */
public class UIToggleButton extends UIAbstractButton implements IButtonGroupMember
{
  private UIButtonGroup buttonGroup;

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JToggleButton();
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicAbstractButton().addItemListener(event -> updateStateULC("selected",
            event.getStateChange() == ItemEvent.SELECTED));
  }

  public boolean isSelected()
  {
    return getBasicAbstractButton().isSelected();
  }

  public void setSelected(boolean selected)
  {
    getBasicAbstractButton().setSelected(selected);
  }

  @Override
  public AbstractButton getButton()
  {
    return getBasicAbstractButton();
  }

  @Override
  public void setButtonGroup(UIButtonGroup group)
  {
    if (buttonGroup != null)
    {
      buttonGroup.getBasicButtonGroup().remove(getButton());
    }
    buttonGroup = group;
    if (group != null)
    {
      group.getBasicButtonGroup().add(getButton());
    }
  }

  public UIButtonGroup getButtonGroup()
  {
    return buttonGroup;
  }
}
