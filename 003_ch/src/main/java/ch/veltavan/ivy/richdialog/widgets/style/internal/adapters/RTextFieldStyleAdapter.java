package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTextFieldStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTextFieldStyleConfiguration;

import com.solvozo.base.application.ULCTextField;

/**
 * Adapter to configure the style of a {@link ULCTextField}
 * 
 */
public class RTextFieldStyleAdapter<T extends IStylableWidget> extends RTextComponentStyleAdapter<T, RTextFieldStyleConfiguration>
{

  /**
   * Create a new {@link RTextFieldStyleAdapter} for a {@link ULCTextField}
   * 
   * @param widget
   * @param styleFactory
   */
  public RTextFieldStyleAdapter(T widget, RTextFieldStyleFactory<T> styleFactory)
  {
    super(widget, styleFactory);
  }

  /**
   * The alignment is set before the inherited text component styling (selection colors, disabled
   * color, margin) runs.
   */
  @Override
  protected void updateStyle(RTextFieldStyleConfiguration styleConfiguration)
  {
    // A null position leaves the alignment unchanged. Otherwise the widget must be a ULCTextField,
    // or the cast throws ClassCastException.
    Integer position = styleConfiguration.getHorizontalTextStyle().getHorizontalTextPosition();
    if (position != null)
    {
      ((ULCTextField)getWidget()).setHorizontalAlignment(position);
    }
    super.updateStyle(styleConfiguration);
  }
}
