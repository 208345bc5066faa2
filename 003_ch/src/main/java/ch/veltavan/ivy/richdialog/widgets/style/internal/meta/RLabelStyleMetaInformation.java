/*
 * Describes label styling as the general component entries with layout, plus an alignment_position
 * group holding alignment, horizontal text, vertical text and icon-text-gap entries. It follows
 * the same group structure as the abstract button meta information, but has no margin entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.AlignmentStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.HorizontalTextStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.IconTextGapStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.VerticalTextStyleConfiguration;

/**
 * Informations about the rlabel.
 */
public class RLabelStyleMetaInformation extends RComponentStyleMetaInformation
{
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // The default constructor is in effect, so layout entries are already present.
    ConfigDesc desc = super.configureConfigurationDesc();
    // The key and text match the button description, so labels and buttons share one alignment
    // structure.
    ConfigDescGroup alginmentPositionGroup = ConfigDescUtil.addGroup(desc, "alignment_position", "Style properties for the alignment and the positioning");
    AlignmentStyleConfiguration.addMetaInformation(alginmentPositionGroup);
    HorizontalTextStyleConfiguration.addMetaInformation(alginmentPositionGroup);
    VerticalTextStyleConfiguration.addMetaInformation(alginmentPositionGroup);
    IconTextGapStyleConfiguration.addMetaInformation(alginmentPositionGroup);
    return desc;
  }
}
