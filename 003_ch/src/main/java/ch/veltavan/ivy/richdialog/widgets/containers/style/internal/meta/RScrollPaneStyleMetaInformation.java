/*
 * Describes the scroll pane's style options by adding one group to the inherited component
 * description, with a list entry for each scroll bar policy. Each list is drawn from an enum whose
 * constants map to the Swing scroll pane constants that RScrollPaneStyleConfiguration later
 * returns.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;

/**
 * Style meta information of the scroll pane.
 */
public class RScrollPaneStyleMetaInformation extends RComponentStyleMetaInformation
{
  /**
   * Keys under which RScrollPaneStyleConfiguration looks up the two policies; renaming one here
   * breaks that lookup.
   */
  public static final String HORIZONTAL_SCROLL_BAR_POLICY = "horizontalScrollBarPolicy";
  public static final String VERTICAL_SCROLL_BAR_POLICY = "verticalScrollBarPolicy";
  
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
    // The group is created on the description itself rather than through ConfigDescUtil, as the
    // layout panes do.
    ConfigDescGroup g = desc.addGroup("scroll_bar_policy", "The properties for the scroll bar policy");
    ConfigDescUtil.addListEntry(g, HORIZONTAL_SCROLL_BAR_POLICY, "The policy properties for the horizontal scroll bar", HorizontalScrollBarPolicy.values());
    ConfigDescUtil.addListEntry(g, VERTICAL_SCROLL_BAR_POLICY, "The policy properties for the vertical scroll bar", VerticalScrollBarPolicy.values());
    return desc;
  }
}
