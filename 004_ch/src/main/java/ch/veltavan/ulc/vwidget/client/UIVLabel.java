package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UILabel;

/**
 * Client half of a label whose icon is scaled to the size of the label, e.g. a leading icon of a
 * text field.
 */
public class UIVLabel extends UILabel
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new ScalableLabel(this);
  }
}
