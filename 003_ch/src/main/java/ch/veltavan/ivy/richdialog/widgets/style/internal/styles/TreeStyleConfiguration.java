/*
 * Adds tree-selection metadata to the list styling base and defines no getters of its own.
 * addMetaInformation registers the background, foreground and font keys under a "selection" group,
 * using the same entry keys as TableTreeStyleConfiguration.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITreeStyleConfiguration;

public class TreeStyleConfiguration extends ListStyleConfiguration
    implements ITreeStyleConfiguration
{
  protected TreeStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  public static void addMetaInformation(ConfigDesc desc)
  {
    ConfigDescGroup selectionGroup = desc.addGroup("selection", "The style properties for the selection of the tree");
    // The third argument is a short per-group name, while the first argument is the full property
    // key.
    selectionGroup.addEntry("selectionBackgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The background color for the tree selection.");
    selectionGroup.addEntry("selectionForegroundColor", ConfigNodeType.PAINT, "foregroundColor", "The font color for the tree selection.");
    selectionGroup.addEntry("selectionFont", ConfigNodeType.FONT, "font", "The font for the tree selection.");
  }
}
