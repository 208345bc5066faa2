/*
 * Reads the grid layout pane's style: the gap style from GapLayoutPaneStyleConfiguration, and the
 * row and column counts as integers under the keys from RGridLayoutPaneStyleMetaInformation.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RGridLayoutPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RGridLayoutPaneStyleConfiguration extends GapLayoutPaneStyleConfiguration
{

  /**
   * For internal use only
   */
  public RGridLayoutPaneStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
                                           String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * For internal use only
   */
  public RGridLayoutPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }
  
  /**
   * Returns the value from getIntegerProperty under the rows key. The boxed return type leaves
   * room for null instead of a count.
   */
  public Integer getRows()
  {
    return getIntegerProperty(RGridLayoutPaneStyleMetaInformation.ROWS);
  }
  
  /**
   * Same lookup as getRows, under the columns key.
   */
  public Integer getColumns()
  {
    return getIntegerProperty(RGridLayoutPaneStyleMetaInformation.COLUMNS);
  }

}
