/*
 * Style configuration of the border layout pane. It adds nothing of its own and gets its gap style
 * from GapLayoutPaneStyleConfiguration, whose constructors it forwards to.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RBorderLayoutPaneStyleConfiguration extends GapLayoutPaneStyleConfiguration
{

  /**
   * For internal use only
   */
  public RBorderLayoutPaneStyleConfiguration(
          IStylePropertyProvider propertyProvider,
          String widgetClass,
          String defaultWidgetClass,
          String style)
  {
    // The parent constructor also creates the gap style, so nothing more is needed here.
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * For internal use only
   */
  public RBorderLayoutPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

}
