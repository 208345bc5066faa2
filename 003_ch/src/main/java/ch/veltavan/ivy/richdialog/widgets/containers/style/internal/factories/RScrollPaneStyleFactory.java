/*
 * Gives the container style base the scroll pane pieces. The constructor fixes the provider and
 * scroll pane meta information, and the overrides create an adapter for a scroll pane and a scroll
 * pane configuration from resolved properties.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RScrollPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RScrollPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RScrollPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RScrollPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RScrollPaneStyleFactory extends AbstractContainerStyleFactory<RScrollPane, RScrollPaneStyleConfiguration> {

  public RScrollPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // The scroll pane meta information is instantiated here and passed up with the provider.
    super(propertyProvider, new RScrollPaneStyleMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RScrollPane widget) {
    // The adapter is built from the scroll pane and this factory, a new one per call.
    return new RScrollPaneStyleAdapter(widget, this);
  }

  @Override
  public RScrollPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // Wraps the given properties in a new scroll pane configuration each time.
    return new RScrollPaneStyleConfiguration(styleProperties);
  }

}
