/*
 * Adds a single list sub-configuration to the base widget configuration for a combo box. The
 * sub-configuration wraps the base's style properties and is built once, after the superclass
 * constructor.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IListStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RComboBoxStyleConfiguration extends RWidgetStyleConfiguration
{
  private IListStyleConfiguration fListStyle;

  public RComboBoxStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RComboBoxStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }
  
  /**
   * Both constructors call this after super, so the list configuration always sees the properties
   * the base set up.
   */
  private void initStyles()
  {
    fListStyle = new ListStyleConfiguration(getStyleProperties());
  }

  /**
   * Returns the instance built at construction; it is never replaced.
   */
  public IListStyleConfiguration getListStyle()
  {
    return fListStyle;
  }  
}
