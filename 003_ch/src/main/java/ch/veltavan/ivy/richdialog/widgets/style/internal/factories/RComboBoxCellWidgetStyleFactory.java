/*
 * Builds the style parts for RComboBoxCellWidget. The constructor gives
 * RComboBoxCellWidgetMetaInformation to the base factory. createStyleAdapter wraps a widget in an
 * RComboBoxCellWidgetStyleAdapter tied to this factory, and createStyleConfiguration turns style
 * properties into an RComboBoxCellWidgetStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RComboBoxCellWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractComponentStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.adapters.RComboBoxCellWidgetStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComboBoxCellWidgetMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RComboBoxCellWidgetStyleConfiguration;

/**
 * RComboBoxCellWidget style factory.
 */
public class RComboBoxCellWidgetStyleFactory extends
    AbstractComponentStyleFactory<RComboBoxCellWidget, RComboBoxCellWidgetStyleConfiguration> 
{

  public RComboBoxCellWidgetStyleFactory(IStylePropertyProvider propertyProvider) {
    // Each factory instance gets its own new meta information object.
    super(propertyProvider, new RComboBoxCellWidgetMetaInformation());
  }

  @Override
  public IStyleAdapter createStyleAdapter(RComboBoxCellWidget widget) {
    // A new adapter is made per call and holds this factory.
    return new RComboBoxCellWidgetStyleAdapter(widget, this);
  }

  @Override
  public RComboBoxCellWidgetStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RComboBoxCellWidgetStyleConfiguration(styleProperties);
  }

}
