// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JSpinner;

/** Client half of a spinner: the value is sent to the server. */
public class UISpinner extends UIComponent
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JSpinner();
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicSpinner().addChangeListener(event -> updateStateULC("value", getBasicSpinner().getValue()));
  }

  public JSpinner getBasicSpinner()
  {
    return (JSpinner) getBasicObject();
  }
}
