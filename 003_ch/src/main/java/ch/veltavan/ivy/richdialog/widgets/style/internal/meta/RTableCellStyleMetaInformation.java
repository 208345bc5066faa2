/*
 * Describes table cell styling with only the table cell entries. It extends
 * AbstractStyleMetaInformation directly, so cells get no general or layout group, and it supplies
 * no defaults.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableCellConfiguration;
import ch.veltavan.util.NestedProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Meta information for the RTable cells.
 */
public class RTableCellStyleMetaInformation extends AbstractStyleMetaInformation
{
	@Override
	protected ConfigDesc configureConfigurationDesc()
	{
		// A fresh description is built, not the general component one.
		ConfigDesc desc = new ConfigDesc("");
    RTableCellConfiguration.addMetaInformation(desc);
		return desc;
	}

  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleMetaInformation#configureDefaultConfigurations()
   */
  @Override
  protected Map<String, NestedProperties> configureDefaultConfigurations()
  {
    // Returns a new empty map each time, so no cell defaults exist.
    return new HashMap<String, NestedProperties>();
  }
}
