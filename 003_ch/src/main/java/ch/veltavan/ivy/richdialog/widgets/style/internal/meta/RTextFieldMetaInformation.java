/*
 * Describes text field styling with the general and layout entries, then text entries, a
 * textPosition group for horizontal text, and margin entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.HorizontalTextStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.MarginStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.TextStyleConfiguration;

/**
 * Meta information for a RTextField.
 */
public class RTextFieldMetaInformation extends RComponentStyleMetaInformation
{

  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // This adds the text component entries plus a textPosition group between the text and margin
    // entries.
    ConfigDesc desc = super.configureConfigurationDesc();
    TextStyleConfiguration.addMetaInformation(desc);
    // Matches the cell widget group key, giving both widgets the same text position structure.
    ConfigDescGroup textPositionGroup = ConfigDescUtil.addGroup(desc, "textPosition", "Style properties for the text positioning");
    HorizontalTextStyleConfiguration.addMetaInformation(textPositionGroup);
    MarginStyleConfiguration.addMetaInformation(desc);
    return desc;
  }

}
