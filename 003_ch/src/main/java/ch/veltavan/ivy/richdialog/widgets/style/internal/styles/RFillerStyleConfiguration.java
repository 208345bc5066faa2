/*
 * A widget configuration that adds nothing to its base. Both constructor forms hand their
 * arguments straight to RWidgetStyleConfiguration and build no sub-configurations.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RFillerStyleConfiguration extends RWidgetStyleConfiguration
{
  public RFillerStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);    
  }

  public RFillerStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }
}
