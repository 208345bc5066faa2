/*
 * Provides split pane styling to the container style base: the constructor pairs the provider with
 * split pane meta information, and the overrides produce an adapter binding a split pane to this
 * factory and a split pane configuration from style properties.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RSplitPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RSplitPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RSplitPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RSplitPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RSplitPaneStyleFactory extends AbstractContainerStyleFactory<RSplitPane, RSplitPaneStyleConfiguration> {

  public RSplitPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // Split pane meta information is created for each factory instance and given to the
    // superclass.
    super(propertyProvider, new RSplitPaneStyleMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RSplitPane widget) {
    // A new adapter per call, holding the split pane and this factory.
    return new RSplitPaneStyleAdapter(widget, this);
  }

  @Override
  public RSplitPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // Each call wraps the passed properties in a fresh split pane configuration.
    return new RSplitPaneStyleConfiguration(styleProperties);
  }

}
