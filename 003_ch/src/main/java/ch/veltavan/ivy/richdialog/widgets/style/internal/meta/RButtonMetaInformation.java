/*
 * Extends the abstract button description with size entries, so plain buttons can also be sized.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.SizeStyleConfiguration;

/**
 * Meta data for the rbuttons.
 */
public class RButtonMetaInformation extends RAbstractButtonMetaInformation
{

  /** Constructor */
  public RButtonMetaInformation()
  {
    super();
  }


  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // Holds general, layout, margin and alignment_position entries before size is added.
    ConfigDesc desc = super.configureConfigurationDesc();
    
    SizeStyleConfiguration.addMetaInformation(desc);
    return desc;
  }

}
