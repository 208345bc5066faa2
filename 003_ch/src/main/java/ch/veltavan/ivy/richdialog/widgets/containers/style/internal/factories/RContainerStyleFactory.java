/*
 * Generic container style factory for any stylable widget type T. It registers the provider with
 * the general component meta information, wraps style properties in the base widget configuration,
 * and binds each widget to a container adapter.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RContainerStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RWidgetStyleConfiguration;

public class RContainerStyleFactory<T extends IStylableWidget> extends
    AbstractContainerStyleFactory<T, RWidgetStyleConfiguration> {

  public RContainerStyleFactory(IStylePropertyProvider propertyProvider) {
    // Unlike the pane-specific factories, the meta information is the general component one and
    // does not depend on T.
    super(propertyProvider, new RComponentStyleMetaInformation());
  }

  @Override
  public RWidgetStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // Only the base widget configuration is produced, whatever T is.
    return new RWidgetStyleConfiguration(styleProperties);
  }

  @Override
  public RContainerStyleAdapter createStyleAdapter(T widget) {
    // The diamond takes its type argument from the widget, so the adapter is typed to the same T
    // as this factory.
    return new RContainerStyleAdapter<>(widget, this);
  }

}
