/*
 * Gives the shared container style base what it needs for border layout panes: the constructor
 * registers the property provider with border pane meta information, one override wraps resolved
 * style properties in a border pane configuration, and the other binds a single pane to a new
 * adapter.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RBorderLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RBorderLayoutPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RBorderLayoutPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RBorderLayoutPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RBorderLayoutPaneStyleFactory extends
    AbstractContainerStyleFactory<RBorderLayoutPane, RBorderLayoutPaneStyleConfiguration> {

  public RBorderLayoutPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // The meta information object is built here instead of being passed in, so each factory
    // instance creates its own.
    super(propertyProvider, new RBorderLayoutPaneStyleMetaInformation());
  }

  @Override
  public RBorderLayoutPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // Each call returns a new configuration around the given properties; nothing is cached in this
    // class.
    return new RBorderLayoutPaneStyleConfiguration(styleProperties);
  }

  @Override
  public IStyleAdapter createStyleAdapter(RBorderLayoutPane widget) {
    // The adapter receives this factory together with the widget, and every call makes a fresh
    // adapter.
    return new RBorderLayoutPaneStyleAdapter(widget, this);
  }

}
