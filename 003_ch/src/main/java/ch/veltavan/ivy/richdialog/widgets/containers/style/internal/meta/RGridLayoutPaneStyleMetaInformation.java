/*
 * Describes the grid layout pane's style options. It adds a group to the inherited component
 * description with integer entries for rows and columns, followed by the shared gap entries.
 * RGridLayoutPaneStyleConfiguration reads these back by the same keys.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.GapStyleConfiguration;

/**
 * Style meta information of the grid layout pane.
 */
public class RGridLayoutPaneStyleMetaInformation extends RComponentStyleMetaInformation
{
  /**
   * Keys shared with RGridLayoutPaneStyleConfiguration, which reads rows and columns under these
   * names.
   */
  public static final String ROWS = "rows";
  public static final String COLUMNS = "columns";
  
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
    ConfigDescGroup group = ConfigDescUtil.addGroup(desc, "gridLayoutPane", "Style properties for the grid layout");
    // Rows and columns are plain integer entries, and no range is set here. The gap entries follow
    // them in the same group.
    ConfigDescUtil.addIntegerEntry(group, ROWS, "The number of rows.");
    ConfigDescUtil.addIntegerEntry(group, COLUMNS, "The number of columns.");
    GapStyleConfiguration.addMetaInformation(group);
    return desc;
  }
}
