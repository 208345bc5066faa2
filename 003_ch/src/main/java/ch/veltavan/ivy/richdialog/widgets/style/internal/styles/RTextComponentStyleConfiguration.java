/*
 * Gives text components a text sub-configuration and a margin sub-configuration, both built from
 * the base's style properties after the superclass constructor. RTextFieldStyleConfiguration
 * extends this class. Because initStyles is private, it is not overridden: this version always
 * runs inside the subclass's super call, before the subclass adds its own settings.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IMarginStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITextStyleConfiguration;

public class RTextComponentStyleConfiguration extends RWidgetStyleConfiguration
{
  private ITextStyleConfiguration fTextStyle;
  private IMarginStyleConfiguration fMarginStyle;

  public RTextComponentStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RTextComponentStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * Each sub-configuration wraps whatever getStyleProperties returns. The method is called once
   * per sub-configuration rather than through a shared local.
   */
  private void initStyles()
  {
    fTextStyle = new TextStyleConfiguration(getStyleProperties());
    fMarginStyle = new MarginStyleConfiguration(getStyleProperties());
  }

  /**
   * Returns the text configuration created at construction.
   */
  public ITextStyleConfiguration getTextStyle()
  {
    return fTextStyle;
  }

  public IMarginStyleConfiguration getMarginStyle()
  {
    return fMarginStyle;
  }

}
