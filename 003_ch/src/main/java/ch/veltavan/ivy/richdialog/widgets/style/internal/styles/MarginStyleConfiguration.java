/*
 * Specialises the prefixed insets reader with the prefix "margin", so getMargin reads marginTop,
 * marginLeft, marginBottom and marginRight and merges them exactly as
 * InsetsStyleConfiguration.getInsets does, null included.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IMarginStyleConfiguration;

import com.solvozo.base.application.util.Insets;

public class MarginStyleConfiguration extends InsetsStyleConfiguration implements
        IMarginStyleConfiguration
{
  private static final String MARGIN = "margin";

  protected MarginStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties, MARGIN);
  }

  @Override
  public Insets getMargin(Insets orignInsets)
  {
    return this.getInsets(orignInsets);
  }

  public static void addMetaInformation(ConfigDesc desc)
  {
    // Unlike the insets of LayoutStyleConfiguration, this group sits directly on desc, and the
    // same MARGIN constant serves as both the group name and the key prefix.
    ConfigDescGroup group = ConfigDescUtil.getOrAddGroup(desc, MARGIN, "The style properties for the margin");
    InsetsStyleConfiguration.addMetaInformation(group, MARGIN);
  }
}
