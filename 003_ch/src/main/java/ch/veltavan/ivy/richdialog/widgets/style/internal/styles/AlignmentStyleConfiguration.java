/*
 * Translates alignment names, stored as strings, into integer codes for the horizontal and
 * vertical axes, and declares both properties as pick lists in the configuration metadata.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IAlignmentStyleConfiguration;

public class AlignmentStyleConfiguration extends AbstractStyleConfiguration implements IAlignmentStyleConfiguration
{

  protected AlignmentStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  @Override
  public Integer getHorizontalAlignment()
  {
    // Matching uses equals, so it is case-sensitive: "left" or an unknown name falls through to
    // null, the same result as an unset property. For example "RIGHT" yields 4 and "LEADING"
    // yields 10.
    String value = this.getProperty("horizontalAlignment");
    if (value!=null)
    {
      if (value.equals("LEFT"))
      {
        return 2;
      }
      else if (value.equals("CENTER"))
      {
        return 0;
      }
      else if (value.equals("RIGHT"))
      {
        return 4;
      }
      else if (value.equals("LEADING"))
      {
        return 10;
      }
      else if (value.equals("TRAILING"))
      {
        return 11;
      }
    }
    return null;
  }

  @Override
  public Integer getVerticalAlignment()
  {
    // Only three names are accepted on this axis; "CENTER" yields 0 here as it does horizontally,
    // while "LEFT" or "RIGHT" give null.
    String value = this.getProperty("verticalAlignment");
    if (value!=null)
    {
      if (value.equals("TOP"))
      {
        return 1;
      }
      else if (value.equals("CENTER"))
      {
        return 0;
      }
      else if (value.equals("BOTTOM"))
      {
        return 3;
      }
    }
    return null;
  }
  
  public static void addMetaInformation(ConfigDescGroup group)
  {
    // The option arrays list exactly the names the getters recognise; a name added here without a
    // matching branch above would read back as null.
    group.addEntry("horizontalAlignment", ConfigNodeType.LIST, "horizontalAlignment", "The horizontal alignment; either left (leading), center and right (trailing)", new  Object[] {"LEFT", "CENTER", "RIGHT", "LEADING", "TRAILING"});
    group.addEntry("verticalAlignment", ConfigNodeType.LIST, "verticalAlignment", "The vertical alignment; either top, center or bottom", new  Object[] {"TOP", "CENTER", "BOTTOM"});
  }
}
