/*
 * Adds one horizontal text sub-configuration to the base widget configuration for a text field
 * used as a cell widget. It wraps the base's style properties and is created once, after super.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IHorizontalTextStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RTextFieldCellWidgetStyleConfiguration extends RWidgetStyleConfiguration
{
  private IHorizontalTextStyleConfiguration fHorizontalTextStyle;

  public RTextFieldCellWidgetStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();    
  }

  public RTextFieldCellWidgetStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }
  
  /**
   * Both constructors call this after super, so the base's properties exist when it runs.
   */
  private void initStyles()
  {
    fHorizontalTextStyle = new HorizontalTextStyleConfiguration(getStyleProperties());
  }
  
  /**
   * Returns the same horizontal text configuration for the object's whole lifetime.
   */
  public IHorizontalTextStyleConfiguration getHorizontalTextStyle()
  {
    return fHorizontalTextStyle;
  }
}
