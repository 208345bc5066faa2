/*
 * Supplies tabbed pane styling to the container style base. The constructor registers the provider
 * with tabbed pane meta information, and the overrides build an adapter for a tabbed pane and a
 * configuration from style properties. The closeable tabbed pane factory reuses the same meta and
 * configuration classes.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RTabbedPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RTabbedPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RTabbedPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RTabbedPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RTabbedPaneStyleFactory extends AbstractContainerStyleFactory<RTabbedPane, RTabbedPaneStyleConfiguration> {

  public RTabbedPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // Tabbed pane meta information is constructed here and handed up together with the provider.
    super(propertyProvider, new RTabbedPaneStyleMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RTabbedPane widget) {
    // Each call returns a new adapter made from the tabbed pane and this factory.
    return new RTabbedPaneStyleAdapter(widget, this);
  }

  @Override
  public RTabbedPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // A new tabbed pane configuration wraps the given properties on every call.
    return new RTabbedPaneStyleConfiguration(styleProperties);
  }

}
