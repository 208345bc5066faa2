// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/** Client half of a button: a click is sent to the server as action event after the pending input. */
public class UIAbstractButton extends UIComponent implements ActionListener, IDirtyDataOwner
{
  public AbstractButton getBasicAbstractButton()
  {
    return (AbstractButton) getBasicObject();
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicAbstractButton().addActionListener(this);
  }

  public void setText(String text)
  {
    getBasicAbstractButton().setText(text);
  }

  public void setIcon(Icon icon)
  {
    getBasicAbstractButton().setIcon(icon);
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (getSession() != null)
    {
      getSession().flushDirtyData();
    }
    fireActionPerformedULC(event.getActionCommand(), event.getModifiers());
  }

  /** a button holds no input of its own */
  @Override
  public void flushDirtyData()
  {
  }
}
