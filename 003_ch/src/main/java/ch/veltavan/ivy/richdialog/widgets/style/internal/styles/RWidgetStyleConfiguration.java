/*
 * Serves as the common parent of most widget configurations here. Both constructor forms pass
 * straight to AbstractWidgetStyleConfiguration, and it adds no state or behaviour of its own.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RWidgetStyleConfiguration extends AbstractWidgetStyleConfiguration
{
  public RWidgetStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  public RWidgetStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }
}
