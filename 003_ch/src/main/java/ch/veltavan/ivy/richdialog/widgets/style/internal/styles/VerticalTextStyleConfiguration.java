/*
 * Turns a stored vertical text position string into a SwingConstants value. It also registers that
 * property as a LIST entry offering the three accepted strings.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import javax.swing.SwingConstants;

import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IVerticalTextStyleConfiguration;

/**
 *  vertical text position, defined as a string
 *
 */
public class VerticalTextStyleConfiguration extends AbstractStyleConfiguration
    implements IVerticalTextStyleConfiguration
{

  
  protected VerticalTextStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Integer getVerticalTextPosition()
  {
    String value = getProperty(StyleConstants.PROPERTY_VERTICALTEXTPOSITION);
    if (value != null) {
      // Matching is exact and case-sensitive: "TOP" returns SwingConstants.TOP, while "top" or any
      // other string falls through to null, just as a missing property does.
      if (value.equals("TOP"))
      {
        return SwingConstants.TOP;
      }
      else if (value.equals("CENTER"))
      {
        return SwingConstants.CENTER;
      }
      else if (value.equals("BOTTOM"))
      {
        return SwingConstants.BOTTOM;
      }
    }
    
    return null;
  }
  
  
  
  /**
   * This method receives a group rather than the whole descriptor, so the caller decides which
   * group the entry belongs to.
   */
  public static void addMetaInformation(ConfigDescGroup group)
  {
    // The list options must stay identical to the strings compared in getVerticalTextPosition,
    // because any other value reads back as null.
    group.addEntry(StyleConstants.PROPERTY_VERTICALTEXTPOSITION, ConfigNodeType.LIST, StyleConstants.PROPERTY_VERTICALTEXTPOSITION, "The vertical position of the text; either top, center or bottom",
            new Object[] {"TOP", "CENTER", "BOTTOM" });
  }
}
