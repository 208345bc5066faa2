/*
 * Describes combo box cell widgets: the general group plus list entries, but no layout entries,
 * because the constructor passes false.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.ListStyleConfiguration;

/**
 * Meta information for a RComboBoxCellWidget. 
 */
public class RComboBoxCellWidgetMetaInformation extends RComponentStyleMetaInformation
{
  public RComboBoxCellWidgetMetaInformation()
  {
    // False stops the base method from adding layout entries.
    super(false);
  }
  
  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    ConfigDesc desc = super.configureConfigurationDesc();
    // List entries are added after the general group.
    ListStyleConfiguration.addMetaInformation(desc);
    return desc;
  }
  
}
