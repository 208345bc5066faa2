/*
 * Describes list styling as the general component entries with layout, plus list entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.ListStyleConfiguration;

/**
 * Meta information for a RList. 
 */
public class RListMetaInformation extends RComponentStyleMetaInformation
{
  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // List entries follow the general and layout entries.
    ConfigDesc desc = super.configureConfigurationDesc();
    ListStyleConfiguration.addMetaInformation(desc);
    return desc;
  }
}
