/*
 * Describes text field cell widgets as the general group plus a textPosition group holding
 * horizontal text entries; layout entries are left out by the constructor.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.HorizontalTextStyleConfiguration;

/**
 * Meta information for a rTextFieldCellWidget.
 */
public class RTextFieldCellWidgetMetaInformation extends RComponentStyleMetaInformation
{
  public RTextFieldCellWidgetMetaInformation()
  {
    // Passing false keeps layout entries out of the cell widget description.
    super(false);
  }

  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.meta.RComponentStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    ConfigDesc desc = super.configureConfigurationDesc();
    // RTextFieldMetaInformation uses the same key, so cell widgets and text fields share this
    // structure.
    ConfigDescGroup textPositionGroup = ConfigDescUtil.addGroup(desc, "textPosition", "Style properties for the text positioning");
    HorizontalTextStyleConfiguration.addMetaInformation(textPositionGroup);
    return desc;
  }

}
