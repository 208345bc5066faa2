/*
 * Describes the style entries that every button-like widget accepts. It starts from the general
 * component description, including layout, then adds margin entries and an alignment_position
 * group holding alignment, horizontal text, vertical text and icon-text-gap entries. Subclasses
 * such as RButtonMetaInformation call this method first and append to the returned description, so
 * the order of groups is base first, then button, then subclass.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.AlignmentStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.HorizontalTextStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.IconTextGapStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.MarginStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.VerticalTextStyleConfiguration;

/**
 * Meta information for abstract buttons.
 */
public class RAbstractButtonMetaInformation extends RComponentStyleMetaInformation
{

  /** Constructor */
  public RAbstractButtonMetaInformation()
  {
    // Calls the no-argument base constructor, which turns the layout entries on.
    super();
  }
  
  /**
   * Configures the configuration description
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // Begins with the general group and, since the layout flag is true, the layout entries.
    ConfigDesc desc = super.configureConfigurationDesc();
    
    // Margin entries go straight onto the description, not into a group.
    MarginStyleConfiguration.addMetaInformation(desc);
    
    // RLabelStyleMetaInformation uses the same group key and text, so labels and buttons expose
    // the same alignment and position structure.
    ConfigDescGroup alignmentPositionGroup = ConfigDescUtil.addGroup(desc, "alignment_position", "Style properties for the alignment and the positioning");
    AlignmentStyleConfiguration.addMetaInformation(alignmentPositionGroup);
    HorizontalTextStyleConfiguration.addMetaInformation(alignmentPositionGroup);
    VerticalTextStyleConfiguration.addMetaInformation(alignmentPositionGroup);
    IconTextGapStyleConfiguration.addMetaInformation(alignmentPositionGroup);
    

    // Subclasses extend this returned object, so they must call this method before adding entries.
    return desc;
  }

}
