/*
 * Adds a tabbed pane group to the inherited component description with a single list entry for tab
 * placement.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;

public class RTabbedPaneStyleMetaInformation extends RComponentStyleMetaInformation
{
  /**
   * Key also used by RTabbedPaneStyleConfiguration to read the placement.
   */
  public static final String TAB_PLACEMENT = "tabPlacement";
  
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
    ConfigDescGroup g = desc.addGroup("tabbedpane", "");
    // The choices come from RTabbedPaneTabPlacement, whose four constants each carry a Swing side
    // constant.
    ConfigDescUtil.addListEntry(g, TAB_PLACEMENT, "The position of the tabs, either top, bottom, left or right.", RTabbedPaneTabPlacement.values());
    return desc;
  }
}
