/*
 * Supplies card pane styling to the container style base. The constructor fixes the provider and
 * card pane meta information, and the two overrides turn style properties into a card pane
 * configuration and a card pane into an adapter tied to this factory.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.containers.RCardPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters.RCardPaneStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RCardPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RCardPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractContainerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RCardPaneStyleFactory extends AbstractContainerStyleFactory<RCardPane, RCardPaneStyleConfiguration> {

  public RCardPaneStyleFactory(IStylePropertyProvider propertyProvider) {
    // Card pane meta information is constructed per factory and handed to the superclass along
    // with the provider.
    super(propertyProvider, new RCardPaneStyleMetaInformation());
  }

  @Override
  public RCardPaneStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    // A new configuration wraps whatever properties the caller passes.
    return new RCardPaneStyleConfiguration(styleProperties);
  }

  @Override
  public IStyleAdapter createStyleAdapter(RCardPane widget) {
    // One adapter per call, holding both the pane and this factory.
    return new RCardPaneStyleAdapter(widget, this);
  }

}
