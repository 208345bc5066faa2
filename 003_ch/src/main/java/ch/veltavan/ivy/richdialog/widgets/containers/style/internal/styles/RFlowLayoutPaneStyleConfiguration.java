/*
 * Reads the flow layout pane's style. Gap handling comes from GapLayoutPaneStyleConfiguration, and
 * getAlignment turns the stored alignment choice into a FlowLayout constant.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RFlowLayoutPaneAlignment;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RFlowLayoutPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;

public class RFlowLayoutPaneStyleConfiguration extends GapLayoutPaneStyleConfiguration
{

  /**
   * For internal use only
   */
  public RFlowLayoutPaneStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
                                           String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * For internal use only
   */
  public RFlowLayoutPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  public Integer getAlignment()
  {
    // Looks up the value as a RFlowLayoutPaneAlignment constant under the key the meta information
    // declares. For example, CENTER gives FlowLayout.CENTER.
    RFlowLayoutPaneAlignment alignment = getEnumProperty(RFlowLayoutPaneStyleMetaInformation.ALIGNMENT, RFlowLayoutPaneAlignment.class  );
    // A null lookup result is passed on as null, so the caller receives no FlowLayout constant.
    if(alignment != null)
    {
      return alignment.getAlignment();
    }
    return null;
  }
}
