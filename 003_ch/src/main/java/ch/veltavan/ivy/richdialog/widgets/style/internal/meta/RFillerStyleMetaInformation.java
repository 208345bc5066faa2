/*
 * Describes filler widgets with only size and layout entries; it does not call the base method, so
 * fillers have no general font or color group.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.LayoutStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.SizeStyleConfiguration;

/**
 * Meta information for the RFiller widget.
 */
public class RFillerStyleMetaInformation extends RComponentStyleMetaInformation
{
	@Override
	protected ConfigDesc configureConfigurationDesc()
	{
	  // The three-argument constructor gives this description its own name and text, unlike the
	  // others, which pass only an empty string.
	  ConfigDesc desc = new ConfigDesc("", "RFillerStyleMetaInfo", "Filler style information");    
		SizeStyleConfiguration.addMetaInformation(desc);
    // Layout is added here directly, not through the base class flag.
    LayoutStyleConfiguration.addMetaInformation(desc);
		return desc;
	}
}
