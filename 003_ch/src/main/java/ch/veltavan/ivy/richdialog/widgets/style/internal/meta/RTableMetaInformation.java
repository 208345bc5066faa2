/*
 * Describes table styling as the general component entries with layout, plus table entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.TableStyleConfiguration;

/**
 * Meta information for a rtable.
 */
public class RTableMetaInformation extends RComponentStyleMetaInformation
{
	@Override
	protected ConfigDesc configureConfigurationDesc()
	{
    // Table entries are added after the inherited ones.
    ConfigDesc desc = super.configureConfigurationDesc();
    TableStyleConfiguration.addMetaInformation(desc);
    return desc;
	}
}
