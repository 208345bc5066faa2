/*
 * Describes the split pane's style options: the inherited component description plus a group with
 * orientation, divider location and divider size entries. RSplitPaneStyleConfiguration uses the
 * same keys to read them back.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation;

public class RSplitPaneStyleMetaInformation extends RComponentStyleMetaInformation
{
  /**
   * The orientation key maps to RSplitPaneOrientation, divider location to a float entry and
   * divider size to an integer entry.
   */
  public static final String ORIENTATION = "orientation";
  public static final String DIVIDER_LOCATION = "dividerLocation";
  public static final String DIVIDER_SIZE = "dividerSize";
  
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
    ConfigDescGroup group = desc.addGroup("splitpane", "");
    // The choices are the two RSplitPaneOrientation constants, each bound to the matching
    // JSplitPane value.
    ConfigDescUtil.addListEntry(group, ORIENTATION, "The orientation of the split, either horizontal or vertical.", RSplitPaneOrientation.values());
    // Declared as a float entry, while the reader calls getDoubleProperty. The 0-to-1 range is
    // stated only in the text and is not enforced here.
    ConfigDescUtil.addFloatEntry(group, DIVIDER_LOCATION, "The relative location of the divider as a number between 0 and 1.");
    ConfigDescUtil.addIntegerEntry(group, DIVIDER_SIZE, "The position of the divider from the left in pixels.");
    return desc;
  }
}
