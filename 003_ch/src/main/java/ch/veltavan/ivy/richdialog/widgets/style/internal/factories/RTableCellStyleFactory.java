/*
 * Builds style configurations for table cells. It extends AbstractStyleFactory directly instead of
 * the component factory and defines no adapter, so it returns configurations typed as
 * ITableCellStyleConfiguration, backed by RTableCellConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.factories;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableCellStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RTableCellStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableCellConfiguration;

/**
 * RTableCell style factory.
 */
public class RTableCellStyleFactory extends AbstractStyleFactory<ITableCellStyleConfiguration> {

  public RTableCellStyleFactory(IStylePropertyProvider propertyProvider) {
    super(propertyProvider, new RTableCellStyleMetaInformation());
  }


  @Override
  public ITableCellStyleConfiguration createStyleConfiguration(IStyleProperties styleProperties) {
    return new RTableCellConfiguration(styleProperties);
  }


  @Override
  public String getDefaultStyleClass() {
    return null;
  }

}
