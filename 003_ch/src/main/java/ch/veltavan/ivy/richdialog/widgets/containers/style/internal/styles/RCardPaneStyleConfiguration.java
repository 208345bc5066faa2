/*
 * Style configuration of the card pane. It only forwards to the GapLayoutPaneStyleConfiguration
 * constructors and so exposes just the inherited gap style.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RCardPaneStyleConfiguration extends GapLayoutPaneStyleConfiguration
{

  /**
   * For internal use only
   */
  public RCardPaneStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
                                     String defaultWidgetClass, String style)
  {
    // The gap style is built inside the parent constructor.
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * For internal use only
   */
  public RCardPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

}
