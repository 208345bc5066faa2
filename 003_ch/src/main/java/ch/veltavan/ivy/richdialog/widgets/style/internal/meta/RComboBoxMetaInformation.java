/*
 * Describes combo box styling as the general component entries with layout, plus list entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.ListStyleConfiguration;

/**
 * Meta information for a RComboBox. 
 */
public class RComboBoxMetaInformation extends RComponentStyleMetaInformation
{
  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // The default base constructor ran with true, so layout entries are included here.
    ConfigDesc desc = super.configureConfigurationDesc();
    ListStyleConfiguration.addMetaInformation(desc);
    return desc;
  }
}
