/*
 * Aligns the text of a text-field cell widget from the configured horizontal text position, then
 * applies the base component style.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RTextFieldCellWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTextFieldCellWidgetStyleConfiguration;

import com.solvozo.base.application.ULCTextField;

/**
 * Adapter to configure the style of a {@link RTextFieldCellWidget}
 * 
 */
public class RTextFieldCellWidgetStyleAdapter extends RComponentStyleAdapter<RTextFieldCellWidget, RTextFieldCellWidgetStyleConfiguration>
{

  /**
   * Create a new {@link RTextFieldCellWidgetStyleAdapter} for a {@link RTextFieldCellWidget}
   * 
   * @param widget
   * @param styleFactory
   */
  public RTextFieldCellWidgetStyleAdapter(RTextFieldCellWidget widget, IWidgetStyleFactory<RTextFieldCellWidget, RTextFieldCellWidgetStyleConfiguration> styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RTextFieldCellWidgetStyleConfiguration styleConfiguration)
  {
    Integer position = styleConfiguration.getHorizontalTextStyle().getHorizontalTextPosition();
    // A null position leaves the current alignment; otherwise the value is passed unchanged to
    // setHorizontalAlignment on the widget viewed as a ULCTextField.
    if (position != null)
    {
      ((ULCTextField)getWidget()).setHorizontalAlignment(position);
    }
    // Base styling follows once the alignment is set.
    super.updateStyle(styleConfiguration);
  }
}
