/*
 * Adds a single list sub-configuration to the base widget configuration for a list widget. It is
 * created from the base's style properties right after the superclass constructor finishes.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IListStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RListStyleConfiguration extends RWidgetStyleConfiguration
{
  private IListStyleConfiguration fListStyle;

  public RListStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RListStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * Runs from both constructors, after super, so the base's style properties are available.
   */
  private void initStyles()
  {
    fListStyle = new ListStyleConfiguration(getStyleProperties());
  }

  /**
   * Returns the single list configuration made at construction.
   */
  public IListStyleConfiguration getListStyle()
  {
    return fListStyle;
  }
}
