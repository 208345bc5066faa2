/*
 * Extends the text component configuration, so a text field gets the inherited text and margin
 * sub-configurations plus its own horizontal text one. Both classes have a private initStyles, so
 * neither overrides the other and both run. The parent's runs inside the super call, and this
 * class's runs right after it.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IHorizontalTextStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RTextFieldStyleConfiguration extends RTextComponentStyleConfiguration
{
  private IHorizontalTextStyleConfiguration fHorizontalTextStyle;

  public RTextFieldStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();    
  }

  public RTextFieldStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }
  
  /**
   * Runs after the parent's initStyles has already created the text and margin configurations;
   * this one adds only the horizontal text configuration.
   */
  private void initStyles()
  {
    fHorizontalTextStyle = new HorizontalTextStyleConfiguration(getStyleProperties());
  }
  
  /**
   * Returns the instance created at construction.
   */
  public IHorizontalTextStyleConfiguration getHorizontalTextStyle()
  {
    return fHorizontalTextStyle;
  }
}
