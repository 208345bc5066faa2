/*
 * Provides flow layout pane styling to the container style base: the constructor pairs the
 * property provider with flow pane meta information, and the overrides turn resolved style
 * properties into a flow pane configuration and a flow pane into an adapter linked to this
 * factory.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RFlowLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RFlowLayoutPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RFlowLayoutPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RFlowLayoutPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RFlowLayoutPaneStyleFactory extends
    AbstractContainerStyleFactory<RFlowLayoutPane, RFlowLayoutPaneStyleConfiguration> {

  public RFlowLayoutPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // The flow pane meta information is created per factory instance and handed to the superclass
    // with the provider.
    super(propertyProvider, new RFlowLayoutPaneStyleMetaInformation());
  }

  @Override
  public RFlowLayoutPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // Builds a new configuration on every call from the properties passed in.
    return new RFlowLayoutPaneStyleConfiguration(styleProperties);
  }

  @Override
  public IStyleAdapter createStyleAdapter(RFlowLayoutPane widget) {
    // The adapter gets the widget plus this factory, and a new one is returned each time.
    return new RFlowLayoutPaneStyleAdapter(widget, this);
  }

}
