/*
 * Reads the tabbed pane's style and converts the stored tab placement into a SwingConstants side
 * value. The placement is looked up as a RTabbedPaneTabPlacement constant under the key from
 * RTabbedPaneStyleMetaInformation.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RTabbedPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RTabbedPaneTabPlacement;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RWidgetStyleConfiguration;

public class RTabbedPaneStyleConfiguration extends RWidgetStyleConfiguration
{

  /**
   * For internal use only
   */
  public RTabbedPaneStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
                                       String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * For internal use only
   */
  public RTabbedPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }
  
  public Integer getTabPlacement()
  {
    // For example, LEFT gives SwingConstants.LEFT, taken through getTapPlacement.
    RTabbedPaneTabPlacement tabPlacement = getEnumProperty(RTabbedPaneStyleMetaInformation.TAB_PLACEMENT, RTabbedPaneTabPlacement.class  );
    // When the lookup yields null, null is returned instead of a side constant.
    if(tabPlacement != null)
    {
      return tabPlacement.getTapPlacement();
    }
    return null;
  }

}
