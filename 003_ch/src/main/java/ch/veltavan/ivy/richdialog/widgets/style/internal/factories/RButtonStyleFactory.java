/*
 * Builds the style parts for RButton widgets. It uses RButtonMetaInformation and an
 * RButtonStyleAdapter, but produces the same RAbstractButtonStyleConfiguration type as the generic
 * button factory. The adapter receives this factory, so it can obtain configurations made by
 * createStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RButton;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RButtonStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RButtonMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RAbstractButtonStyleConfiguration;

/**
 * Style factory for button widgets.
 */
public class RButtonStyleFactory extends AbstractComponentStyleFactory<RButton, RAbstractButtonStyleConfiguration>
{

  public RButtonStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RButtonMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RButton widget) {
    // Every call returns a fresh adapter for the given button.
    return new RButtonStyleAdapter(widget, this);
  }

  @Override
  public RAbstractButtonStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RAbstractButtonStyleConfiguration(styleProperties);
  }

}
