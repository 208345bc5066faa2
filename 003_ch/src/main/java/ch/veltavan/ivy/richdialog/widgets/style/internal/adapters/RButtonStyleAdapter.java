/*
 * Styles an RButton with the button adapter's properties and, unlike the shared component update,
 * also applies the minimum, maximum and preferred sizes.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RButton;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RAbstractButtonStyleConfiguration;

/**
 * WARNING: This class is internal and can be changed without notice. Do not use it.
 */

public class RButtonStyleAdapter extends RAbstractButtonStyleAdapter<RButton, RAbstractButtonStyleConfiguration>
{
  public RButtonStyleAdapter(RButton widget, IWidgetStyleFactory<RButton, RAbstractButtonStyleConfiguration> styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RAbstractButtonStyleConfiguration styleConfiguration)
  {
    super.updateStyle(styleConfiguration);
    // The size properties are protected fields of RComponentStyleAdapter that its own updateStyle
    // does not run. They are applied here after all inherited properties, in the order minimum,
    // maximum, preferred.
    fMinimumSize.updateProperty();
    fMaximumSize.updateProperty();
    fPreferredSize.updateProperty();
  }
}
