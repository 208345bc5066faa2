/*
 * Adds one table-tree sub-configuration to the base widget configuration. It is created from the
 * base's style properties once super has finished and then exposed through a getter.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableTreeStyleConfiguration;

public class RTableTreeStyleConfiguration extends RWidgetStyleConfiguration
{
  private ITableTreeStyleConfiguration fTableTreeStyle;

  public RTableTreeStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RTableTreeStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * Runs from both constructors after super, creating the table-tree configuration exactly once
   * per object.
   */
  private void initStyles()
  {
    fTableTreeStyle = new TableTreeStyleConfiguration(getStyleProperties());
  }

  /**
   * Despite its name, this returns the table-tree configuration built in initStyles, typed as
   * ITableTreeStyleConfiguration.
   */
  public ITableTreeStyleConfiguration getTableStyle()
  {
    return fTableTreeStyle;
  }
}
