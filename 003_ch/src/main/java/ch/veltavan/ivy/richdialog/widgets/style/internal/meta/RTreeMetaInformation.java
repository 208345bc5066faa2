/*
 * Describes tree styling as the general component entries with layout, plus tree entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.TreeStyleConfiguration;

/**
 * Meta information for a RTree
 */
public class RTreeMetaInformation extends RComponentStyleMetaInformation
{

  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
	    // Tree entries follow the inherited general and layout entries.
	    ConfigDesc desc = super.configureConfigurationDesc();
	    TreeStyleConfiguration.addMetaInformation(desc);
	    return desc;
  }
}
