/*
 * Builds the style parts for RComboBox widgets. The constructor gives RComboBoxMetaInformation to
 * the base factory. createStyleAdapter wraps a widget in an RComboBoxStyleAdapter tied to this
 * factory, and createStyleConfiguration turns style properties into an
 * RComboBoxStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.RComboBox;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RComboBoxStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComboBoxMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RComboBoxStyleConfiguration;

/**
 * RComboBox style factory.
 */
public class RComboBoxStyleFactory extends 
  AbstractComponentStyleFactory<RComboBox, RComboBoxStyleConfiguration> 
{

  public RComboBoxStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RComboBoxMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RComboBox widget) {
    // Every call returns a new adapter that holds this factory.
    return new RComboBoxStyleAdapter(widget, this);
  }

  @Override
  public RComboBoxStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RComboBoxStyleConfiguration(styleProperties);
  }

}
