/*
 * Base style configuration for layout panes that support gaps. Both constructors pass their
 * arguments to RWidgetStyleConfiguration and then build a GapStyleConfiguration over the resulting
 * style properties. The border, card, flow and grid pane configurations inherit getGapStyle from
 * it.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IGapStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.GapStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RWidgetStyleConfiguration;

public class GapLayoutPaneStyleConfiguration extends RWidgetStyleConfiguration
{
  /**
   * Set once per instance by initStyles; getGapStyle returns this same object each time.
   */
  private IGapStyleConfiguration gapStyle;

  /**
   * For internal use only
   */
  public GapLayoutPaneStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
                                         String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  /**
   * For internal use only
   */
  public GapLayoutPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * Called at the end of each constructor, after super(...), so the gap style wraps the style
   * properties the base class holds.
   */
  private void initStyles()
  {
    this.gapStyle = new GapStyleConfiguration(getStyleProperties());
  }

  public IGapStyleConfiguration getGapStyle()
  {
    return gapStyle;
  }

}
