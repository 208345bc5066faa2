/*
 * Builds the style parts for RTable widgets. The constructor gives RTableMetaInformation to the
 * base factory. createStyleAdapter wraps a table in an RTableStyleAdapter tied to this factory,
 * and createStyleConfiguration turns style properties into an RTableStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RTable;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RTableStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RTableMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableStyleConfiguration;

/**
 * RTable style factory.
 */
public class RTableStyleFactory extends AbstractComponentStyleFactory<RTable, RTableStyleConfiguration> {

  public RTableStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RTableMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RTable widget) {
    // Each call returns a new adapter.
    return new RTableStyleAdapter(widget, this);
  }

  @Override
  public RTableStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RTableStyleConfiguration(styleProperties);
  }

}
