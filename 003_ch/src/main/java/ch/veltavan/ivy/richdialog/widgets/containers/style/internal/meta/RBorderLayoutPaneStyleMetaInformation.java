/*
 * Extends the inherited component style description with a group for the border layout pane that
 * holds only the shared gap entries. configureConfigurationDesc first builds the base description
 * and then appends this group to it.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.GapStyleConfiguration;

/**
 * Style meta information of the border layout pane.
 */
public class RBorderLayoutPaneStyleMetaInformation extends RComponentStyleMetaInformation
{

  /*
   * (non-Javadoc)
   * 
   * @see
   * ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    ConfigDesc desc = super.configureConfigurationDesc();
    // The gap entries go into this group under its fixed key, not at the top level of the
    // description.
    ConfigDescGroup g = ConfigDescUtil.addGroup(desc, "borderLayoutPane", "Style properties for the border layout");
    GapStyleConfiguration.addMetaInformation(g);
    return desc;
  }
}
