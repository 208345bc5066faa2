/*
 * Styles closeable tabbed panes by reusing the plain tabbed pane's meta information and
 * configuration classes. Only the adapter is specific to the closeable variant, so style
 * properties for both widget kinds are described and stored the same way.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RCloseableTabbedPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RCloseableTabbedPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RTabbedPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RTabbedPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RCloseableTabbedPaneStyleFactory extends AbstractContainerStyleFactory<RCloseableTabbedPane, RTabbedPaneStyleConfiguration> {

  public RCloseableTabbedPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // The plain tabbed pane meta information is used here; there is no closeable-specific meta
    // class in this factory.
    super(propertyProvider, new RTabbedPaneStyleMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RCloseableTabbedPane widget) {
    // This is the only closeable-specific step: the widget and this factory go into a closeable
    // tabbed pane adapter.
    return new RCloseableTabbedPaneStyleAdapter(widget, this);
  }

  @Override
  public RTabbedPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // Same configuration class as the plain tabbed pane factory, built around the given
    // properties.
    return new RTabbedPaneStyleConfiguration(styleProperties);
  }

}
