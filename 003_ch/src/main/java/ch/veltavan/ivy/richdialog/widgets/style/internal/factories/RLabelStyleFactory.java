/*
 * Builds the style parts for RLabel widgets. The constructor gives RLabelStyleMetaInformation to
 * the base factory. createStyleAdapter wraps a label in an RLabelStyleAdapter tied to this
 * factory, and createStyleConfiguration turns style properties into an RLabelStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RLabel;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RLabelStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RLabelStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RLabelStyleConfiguration;

/**
 * RLabel style factory.
 */
public class RLabelStyleFactory extends AbstractComponentStyleFactory<RLabel, RLabelStyleConfiguration> {

  public RLabelStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RLabelStyleMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RLabel widget) {
    // Each call returns a new adapter.
    return new RLabelStyleAdapter(widget, this);
  }

  @Override
  public RLabelStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RLabelStyleConfiguration(styleProperties);
  }
}
