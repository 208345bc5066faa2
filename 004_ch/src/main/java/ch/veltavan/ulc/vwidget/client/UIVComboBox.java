/*
 * Creates its widget as a VComboBox bound to this proxy, ignoring the creation arguments.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIComboBox;

public class UIVComboBox extends UIComboBox
{
  @SuppressWarnings("rawtypes")
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new VComboBox(this);
  }
}
