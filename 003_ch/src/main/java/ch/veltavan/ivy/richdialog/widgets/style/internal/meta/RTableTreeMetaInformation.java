/*
 * Describes table tree styling as the general component entries with layout, plus table tree
 * entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.TableTreeStyleConfiguration;

/**
 * Meta information for a rtable tree
 */
public class RTableTreeMetaInformation extends RComponentStyleMetaInformation
{

  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // Table tree entries follow the inherited general and layout entries.
    ConfigDesc desc = super.configureConfigurationDesc();
    TableTreeStyleConfiguration.addMetaInformation(desc);
    return desc;
  }

}
