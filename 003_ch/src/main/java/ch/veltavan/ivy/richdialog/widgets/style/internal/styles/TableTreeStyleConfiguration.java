/*
 * Provides the styling shared by tables built on ListStyleConfiguration, covering the header, the
 * header's odd columns, the grid and the selection. addMetaInformation registers these groups in
 * the configuration descriptor. The getters read the matching keys through the inherited typed
 * lookups and return results without adding any default. TableStyleConfiguration calls this
 * registration explicitly after adding its cell groups.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableTreeStyleConfiguration;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

public class TableTreeStyleConfiguration extends ListStyleConfiguration
    implements ITableTreeStyleConfiguration
{
  protected TableTreeStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  public static void addMetaInformation(ConfigDesc desc)
  {
    ConfigDescGroup selectionGroup = desc.addGroup("selection", "Style properties for the selection.");
    // TreeStyleConfiguration registers these same three selection keys, so tables and trees share
    // the same selection property names.
    selectionGroup.addEntry("selectionBackgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The background color for the selected row(s).");
    selectionGroup.addEntry("selectionForegroundColor", ConfigNodeType.PAINT, "foregroundColor", "The font color for the selected row(s).");
    selectionGroup.addEntry("selectionFont", ConfigNodeType.FONT, "font", "The font for the selected row(s).");
    
    ConfigDescGroup group = desc.addGroup("header", "Style properties for the header.");
    group.addEntry("headerBackgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The background color for the header row.");
    group.addEntry("headerForegroundColor", ConfigNodeType.PAINT, "foregroundColor", "The font color for the header row.");
    group.addEntry("headerFont", ConfigNodeType.FONT, "font", "The font for the header row.");
    
    // The nested oddColumn group uses keys with an "oddColumnHeader" prefix. Its getters below
    // read those exact keys.
    ConfigDescGroup oddColumnGroup = group.addGroup("oddColumn", "Style properties for the odd columns in the header.");
    oddColumnGroup.addEntry("oddColumnHeaderBackgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The background color for the odd columns in the header row.");
    oddColumnGroup.addEntry("oddColumnHeaderForegroundColor", ConfigNodeType.PAINT, "foregroundColor", "The font color for the odd columns in the header row.");
    oddColumnGroup.addEntry("oddColumnHeaderFont", ConfigNodeType.FONT, "font", "The font for the odd columns in the header row.");
 
    group = desc.addGroup("grid", "Style properties for the grid.");
    // For these four grid entries, a StyleConstants value supplies the entry's third argument,
    // while the entry key is a matching literal.
    group.addEntry("gridColor", ConfigNodeType.PAINT, StyleConstants.PROPERTY_GRIDCOLOR, "The color of the grid");
    group.addEntry("showGrid", ConfigNodeType.BOOLEAN, StyleConstants.PROPERTY_SHOWGRID, "Define whether the grid should be visible or not.");
    group.addEntry("showHorizontalLines",ConfigNodeType.BOOLEAN, StyleConstants.PROPERTY_SHOWHORIZONTALLINES, "Define whether the horizontal grid lines should be visible or not.");
    group.addEntry("showVerticalLines", ConfigNodeType.BOOLEAN, StyleConstants.PROPERTY_SHOWVERTICALLINES, "Define whether the vertical grid lines should be visible or not.");
    group.addEntry("intercellSpacing", ConfigNodeType.INTEGER, "intercellSpacing", "Sets the height and width of the space between cells.");
    group.addEntry("rowMargin", ConfigNodeType.INTEGER, StyleConstants.PROPERTY_ROWMARGIN, "Sets the amount of empty space between cells in adjacent rows.");
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Color getGridColor()
  {
    return getColorProperty(StyleConstants.PROPERTY_GRIDCOLOR);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Dimension getIntercellSpacing()
  {
    // This reads the value with the dimension lookup, whereas the descriptor entry for the same
    // key is registered as INTEGER.
    return getDimensionProperty("intercellSpacing");
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Integer getRowMargin()
  {
    // Like the other getters, this passes the StyleConstants key straight through, so the getter
    // and the descriptor agree only while the constant matches the literal key registered above.
    return getIntegerProperty(StyleConstants.PROPERTY_ROWMARGIN);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Boolean getShowGrid()
  {
    // The lookup is called without a default, unlike the defaulted boolean call in
    // SizeStyleConfiguration, so callers receive whatever the lookup yields for an unset key.
    return getBooleanProperty(StyleConstants.PROPERTY_SHOWGRID);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Boolean getShowHorizontalLines()
  {
    return getBooleanProperty(StyleConstants.PROPERTY_SHOWHORIZONTALLINES);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Boolean getShowVerticalLines()
  {
    return getBooleanProperty(StyleConstants.PROPERTY_SHOWVERTICALLINES);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getHeaderBackgroundColor()
  {
    // The header getters read the keys registered in the "header" group.
    return getColorProperty("headerBackgroundColor");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Font getHeaderFont()
  {
    return getFontProperty("headerFont");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getHeaderForegroundColor()
  {
    return getColorProperty("headerForegroundColor");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getOddColumnHeaderBackgroundColor()
  {
    return getColorProperty("oddColumnHeaderBackgroundColor");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Font getOddColumnHeaderFont()
  {
    return getFontProperty("oddColumnHeaderFont");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getOddColumnHeaderForegroundColor()
  {
    return getColorProperty("oddColumnHeaderForegroundColor");
  }
}
