/*
 * Adds one table sub-configuration to the base widget configuration. It is built from the base's
 * style properties after the superclass constructor and held for the object's lifetime.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableStyleConfiguration;

public class RTableStyleConfiguration extends RWidgetStyleConfiguration
{
  private ITableStyleConfiguration tableStyle;

  public RTableStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RTableStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * Called from both constructors after super, so getStyleProperties returns the base's
   * initialised properties.
   */
  private void initStyles()
  {
    tableStyle = new TableStyleConfiguration(getStyleProperties());
  }

  /**
   * Returns the instance created at construction.
   */
  public ITableStyleConfiguration getTableStyle()
  {
    return tableStyle;
  }

}
