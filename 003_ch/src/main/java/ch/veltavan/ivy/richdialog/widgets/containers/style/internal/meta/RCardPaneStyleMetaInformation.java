/*
 * Builds the style description of the card pane: the inherited component description plus a card
 * layout group that carries the shared gap entries.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.GapStyleConfiguration;

/**
 * Style meta information of the card pane.
 */
public class RCardPaneStyleMetaInformation extends RComponentStyleMetaInformation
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
    // The base description is built first, so the new group is added on top of the inherited
    // entries and the same object is returned.
    ConfigDesc desc = super.configureConfigurationDesc();
    ConfigDescGroup g = ConfigDescUtil.addGroup(desc, "cardLayoutPane", "Style properties for the card layout");
    GapStyleConfiguration.addMetaInformation(g);
    return desc;
  }
}
