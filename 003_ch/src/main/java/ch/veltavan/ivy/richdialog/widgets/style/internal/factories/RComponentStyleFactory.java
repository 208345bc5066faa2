/*
 * Builds the style parts for any stylable widget type that has no more specific factory. It uses
 * RComponentStyleMetaInformation, an RComponentStyleAdapter and the basic
 * RWidgetStyleConfiguration, which pass through the base factory's generic types.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RComponentStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RWidgetStyleConfiguration;

/**
 * Style factory implementation for basic components.
 * 
 * @param <T> the stylable widget type
 */
public class RComponentStyleFactory<T extends IStylableWidget> extends
    AbstractComponentStyleFactory<T, RWidgetStyleConfiguration> 
{

  public RComponentStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RComponentStyleMetaInformation());
  }

  @Override
  public RWidgetStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RWidgetStyleConfiguration(styleProperties);
  }

  /**
   * Declares the concrete adapter type instead of IStyleAdapter, so callers get an
   * RComponentStyleAdapter without a cast. The diamond takes T from the widget.
   */
  @Override
  public RComponentStyleAdapter createStyleAdapter(T widget) {
    return new RComponentStyleAdapter<>(widget, this);
  }
}
