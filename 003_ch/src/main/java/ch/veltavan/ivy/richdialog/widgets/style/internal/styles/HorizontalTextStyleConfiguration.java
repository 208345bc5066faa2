/*
 * Converts the horizontal text position, stored as a name under one key, into an integer code, and
 * declares that key as a five-option list in the metadata.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IHorizontalTextStyleConfiguration;

public class HorizontalTextStyleConfiguration extends AbstractStyleConfiguration implements IHorizontalTextStyleConfiguration
{

  private static final String HORIZONTAL_TEXT_POSITION = "horizontalTextPosition";

  protected HorizontalTextStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  @Override
  public Integer getHorizontalTextPosition()
  {
    // Unlike AlignmentStyleConfiguration, the comparison ignores case, so "left" and "Left" both
    // give 2; an unset or unknown value gives null. The codes match getHorizontalAlignment there:
    // "CENTER" is 0 and "TRAILING" is 11.
    String value = this.getProperty(HORIZONTAL_TEXT_POSITION);
    if (value!=null)
    {
      if (value.equalsIgnoreCase("LEFT"))
      {
        return 2;
      }
      else if (value.equalsIgnoreCase("CENTER"))
      {
        return 0;
      }
      else if (value.equalsIgnoreCase("RIGHT"))
      {
        return 4;
      }
      else if (value.equalsIgnoreCase("LEADING"))
      {
        return 10;
      }
      else if (value.equalsIgnoreCase("TRAILING"))
      {
        return 11;
      }
    }
    return null;
  }
  
  public static void addMetaInformation(ConfigDescGroup group)
  {
    // The constant is both the first and the third argument, so the declared entry and the key the
    // getter reads stay the same.
    group.addEntry(HORIZONTAL_TEXT_POSITION, ConfigNodeType.LIST, HORIZONTAL_TEXT_POSITION, "The horizontal position of the text, either left (leading), center and right (trailing).", new  Object[] {"LEFT", "CENTER", "RIGHT", "LEADING", "TRAILING"});
  }
}
