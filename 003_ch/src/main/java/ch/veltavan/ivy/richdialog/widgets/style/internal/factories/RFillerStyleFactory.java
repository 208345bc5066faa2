/*
 * Builds the style parts for RFiller widgets. The constructor gives RFillerStyleMetaInformation to
 * the base factory. createStyleAdapter wraps a filler in an RFillerStyleAdapter tied to this
 * factory, and createStyleConfiguration turns style properties into an RFillerStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RFiller;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RFillerStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RFillerStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RFillerStyleConfiguration;

/**
 * RFiller style factory.
 */
public class RFillerStyleFactory extends AbstractComponentStyleFactory<RFiller, RFillerStyleConfiguration> {

  public RFillerStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RFillerStyleMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RFiller widget) {
    // A new adapter is made on every call.
    return new RFillerStyleAdapter(widget, this);
  }

  @Override
  public RFillerStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RFillerStyleConfiguration(styleProperties);
  }
}
