/*
 * Reads the gap between an icon and its text as one integer property and registers that same key
 * as an integer entry in a metadata group.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IIconTextGapStyleConfiguration;

public class IconTextGapStyleConfiguration extends AbstractStyleConfiguration implements IIconTextGapStyleConfiguration
{
  public static final String ICON_TEXT_GAP = "iconTextGap";

  protected IconTextGapStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  @Override
  public Integer getIconTextGap()
  {
    // Whatever getIntegerProperty yields for a missing value is passed on unchanged; no default is
    // applied here.
    return this.getIntegerProperty(ICON_TEXT_GAP);
  }

  
  public static void addMetaInformation(ConfigDescGroup group)
  {
    ConfigDescUtil.addIntegerEntry(group, ICON_TEXT_GAP, "The gap between icon and text in pixels.");
  }
  
}
