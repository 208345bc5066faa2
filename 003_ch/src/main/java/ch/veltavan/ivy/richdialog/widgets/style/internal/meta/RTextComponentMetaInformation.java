/*
 * Describes text component styling as the general entries with layout, followed by text entries
 * and then margin entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.MarginStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.TextStyleConfiguration;

/**
 * Meta information for a text component.
 */
public class RTextComponentMetaInformation extends RComponentStyleMetaInformation
{

  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
	    // Margin entries are added directly to the description, not inside a group.
	    ConfigDesc desc = super.configureConfigurationDesc();
	    TextStyleConfiguration.addMetaInformation(desc);
	    MarginStyleConfiguration.addMetaInformation(desc);
	    return desc;
  }
}
