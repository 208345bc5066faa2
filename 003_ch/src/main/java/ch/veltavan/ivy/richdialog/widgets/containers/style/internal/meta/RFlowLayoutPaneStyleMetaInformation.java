/*
 * Describes the flow layout pane's style options. After the inherited component description, it
 * adds a group with an alignment choice and the shared gap entries.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.GapStyleConfiguration;

public class RFlowLayoutPaneStyleMetaInformation extends RComponentStyleMetaInformation
{

  /**
   * Key of the alignment entry. RFlowLayoutPaneStyleConfiguration reads the value back under this
   * same key, so both must stay equal.
   */
  public static final String ALIGNMENT = "alignment";
  
  /*
   * (non-Javadoc)
   * 
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    ConfigDesc desc = super.configureConfigurationDesc();
    ConfigDescGroup g = ConfigDescUtil.addGroup(desc, "flowLayoutPane", "Style properties for the flow layout");
    // The allowed values are the constants of RFlowLayoutPaneAlignment, so only LEFT, CENTER and
    // RIGHT are offered in the list.
    ConfigDescUtil.addListEntry(g, ALIGNMENT, "Alignment of the widgets in the flow layout, either left, center or right", RFlowLayoutPaneAlignment.values());
    GapStyleConfiguration.addMetaInformation(g);
    return desc;
  }

}
