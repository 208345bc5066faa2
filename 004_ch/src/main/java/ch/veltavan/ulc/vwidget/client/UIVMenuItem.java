package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIAbstractButton;

import javax.swing.JMenuItem;

/**
 * Client half of a menu item of the widget library; a click is sent to the server as action event.
 */
public class UIVMenuItem extends UIAbstractButton
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JMenuItem();
  }
}
