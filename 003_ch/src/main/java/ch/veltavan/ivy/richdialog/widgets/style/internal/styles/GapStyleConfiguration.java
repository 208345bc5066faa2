/*
 * Reads horizontal and vertical gaps as integer properties under the keys held in HGAP and VGAP,
 * and registers both keys as integer entries in a metadata group.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IGapStyleConfiguration;

public class GapStyleConfiguration extends AbstractStyleConfiguration implements IGapStyleConfiguration
{
  /**
   * The same constants feed the getters and addMetaInformation, so changing one changes both the
   * key that is read and the key that is declared.
   */
  public static final String VGAP = "vgap";
  public static final String HGAP = "hgap";

  public GapStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  @Override
  public Integer getHgap()
  {
    return this.getIntegerProperty(HGAP);
  }

  @Override
  public Integer getVgap()
  {
    return this.getIntegerProperty(VGAP);
  }

  public static void addMetaInformation(ConfigDescGroup group)
  {
    ConfigDescUtil.addIntegerEntry(group, HGAP, "The horizontal gap in pixels.");
    ConfigDescUtil.addIntegerEntry(group, VGAP, "The vertical gap in pixels.");
  }
}
