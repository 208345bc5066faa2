/*
 * Builds the style parts for a generic button widget type. The constructor hands
 * RAbstractButtonMetaInformation to the base factory. createStyleAdapter wraps a widget in an
 * RAbstractButtonStyleAdapter tied to this factory, and createStyleConfiguration turns style
 * properties into an RAbstractButtonStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RAbstractButtonStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RAbstractButtonMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RAbstractButtonStyleConfiguration;

/**
 * Style factory for button widgets.
 * 
 * @param <T> the stylable widget type
 */
public class RAbstractButtonStyleFactory<T extends IStylableWidget> extends AbstractComponentStyleFactory<T, RAbstractButtonStyleConfiguration>
{

  public RAbstractButtonStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RAbstractButtonMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(T widget) {
    // Each call makes a new adapter. Passing this gives the adapter access to the factory that
    // created it.
    return new RAbstractButtonStyleAdapter<>(widget, this);
  }

  @Override
  public RAbstractButtonStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RAbstractButtonStyleConfiguration(styleProperties);
  }
}
