/*
 * Exposes colours and fonts for the even rows, the odd rows and the selection of a list, each read
 * directly from the property store under its own key. The metadata places these nine keys under a
 * "list" group with one subgroup per row kind, and each key a getter reads appears exactly once
 * among the entries.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IListStyleConfiguration;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

public class ListStyleConfiguration extends AbstractStyleConfiguration implements
        IListStyleConfiguration
{

  protected ListStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  @Override
  public Color getEvenRowBackgroundColor()
  {
    // Returns whatever getColorProperty yields for this key; nothing here falls back to the
    // widget's general backgroundColor when it is unset.
    return this.getColorProperty("evenRowBackgroundColor");
  }

  @Override
  public Color getEvenRowForegroundColor()
  {
    return this.getColorProperty("evenRowForegroundColor");
  }

  @Override
  public Color getOddRowBackgroundColor()
  {
    return this.getColorProperty("oddRowBackgroundColor");
  }

  @Override
  public Color getOddRowForegroundColor()
  {
    return this.getColorProperty("oddRowForegroundColor");
  }

  @Override
  public Font getEvenRowFont()
  {
    return this.getFontProperty("evenRowFont");
  }

  @Override
  public Font getOddRowFont()
  {
    return this.getFontProperty("oddRowFont");
  }

  @Override
  public Color getSelectionBackgroundColor()
  {
    // The selection keys are read independently of row parity; nothing in this class decides which
    // colour wins for a selected even row.
    return this.getColorProperty("selectionBackgroundColor");
  }

  @Override
  public Font getSelectionFont()
  {
    return this.getFontProperty("selectionFont");
  }

  @Override
  public Color getSelectionForegroundColor()
  {
    return this.getColorProperty("selectionForegroundColor");
  }

  public static void addMetaInformation(ConfigDesc desc)
  {
    ConfigDescGroup group = desc.addGroup("list", "The style properties for lists");
    // Each subgroup reuses the short names backgroundColor, foregroundColor and font as third
    // arguments, while the first arguments carry the prefix ("evenRow", "oddRow", "selection") and
    // match the keys the getters read.
    ConfigDescGroup rowGroup = group.addGroup("evenRow", "The style properties for the even rows");
    rowGroup.addEntry("evenRowBackgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The background color for even rows.");
    rowGroup.addEntry("evenRowForegroundColor", ConfigNodeType.PAINT, "foregroundColor", "The color of the font for even rows.");
    rowGroup.addEntry("evenRowFont", ConfigNodeType.FONT, "font", "The font of the even rows.");
    
    // rowGroup is reassigned for each subgroup, so entries added after this line land in "oddRow",
    // not "evenRow".
    rowGroup = group.addGroup("oddRow", "The style properties for the odd rows");
    rowGroup.addEntry("oddRowBackgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The background color for odd rows.");
    rowGroup.addEntry("oddRowForegroundColor", ConfigNodeType.PAINT, "foregroundColor", "The color of the font for odd rows.");
    rowGroup.addEntry("oddRowFont", ConfigNodeType.FONT, "font", "The font of the odd rows.");
    
    // PAINT is used for the colour entries and FONT for the font entry, in line with
    // getColorProperty and getFontProperty above.
    rowGroup = group.addGroup("selection", "The style properties for the selection");
    rowGroup.addEntry("selectionBackgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The background color for the selected row(s).");
    rowGroup.addEntry("selectionForegroundColor", ConfigNodeType.PAINT, "foregroundColor", "The font color for the selected row(s).");
    rowGroup.addEntry("selectionFont", ConfigNodeType.FONT, "font", "The font of the selected row(s).");
  }
}
