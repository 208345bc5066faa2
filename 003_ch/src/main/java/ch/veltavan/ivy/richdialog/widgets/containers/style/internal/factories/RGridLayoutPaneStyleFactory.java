/*
 * Supplies grid layout pane styling to the container style base: the constructor registers the
 * provider with grid pane meta information, one override wraps style properties in a grid pane
 * configuration, and the other attaches one grid pane to an adapter that also holds this factory.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RGridLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RGridLayoutPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RGridLayoutPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RGridLayoutPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RGridLayoutPaneStyleFactory extends
    AbstractContainerStyleFactory<RGridLayoutPane, RGridLayoutPaneStyleConfiguration> {

  public RGridLayoutPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // Each factory instance constructs its own grid pane meta information for the superclass.
    super(propertyProvider, new RGridLayoutPaneStyleMetaInformation());
  }

  @Override
  public RGridLayoutPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // A fresh configuration is made around the given properties on each call.
    return new RGridLayoutPaneStyleConfiguration(styleProperties);
  }

  @Override
  public IStyleAdapter createStyleAdapter(RGridLayoutPane widget) {
    // Every call yields a new adapter for the given grid pane, created with this factory.
    return new RGridLayoutPaneStyleAdapter(widget, this);
  }

}
