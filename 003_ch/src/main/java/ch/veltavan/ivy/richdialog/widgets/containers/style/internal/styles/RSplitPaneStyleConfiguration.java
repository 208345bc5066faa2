/*
 * Reads the split pane's style: orientation as a JSplitPane constant, divider location as a Double
 * and divider size as an Integer, each under the key declared in RSplitPaneStyleMetaInformation.
 * It extends RWidgetStyleConfiguration directly and has no gap style.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RSplitPaneOrientation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RSplitPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RWidgetStyleConfiguration;

public class RSplitPaneStyleConfiguration extends RWidgetStyleConfiguration
{

  /**
   * For internal use only
   */
  public RSplitPaneStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
                                      String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * For internal use only
   */
  public RSplitPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }
  
  public Integer getOrientation()
  {
    // HORIZONTAL_SPLIT maps to JSplitPane.HORIZONTAL_SPLIT and VERTICAL_SPLIT to
    // JSplitPane.VERTICAL_SPLIT. A null lookup returns null.
    RSplitPaneOrientation orientation = getEnumProperty(RSplitPaneStyleMetaInformation.ORIENTATION, RSplitPaneOrientation.class  );
    if(orientation != null)
    {
      return orientation.getOrientation();
    }
    return null;
  }
  
  /**
   * The entry is declared as float in the meta information and is read here as a Double.
   */
  public Double getDividerLocation()
  {
    return getDoubleProperty(RSplitPaneStyleMetaInformation.DIVIDER_LOCATION);
  }
  
  /**
   * Integer value of the divider size entry, boxed so it may be null.
   */
  public Integer getDividerSize()
  {
    return getIntegerProperty(RSplitPaneStyleMetaInformation.DIVIDER_SIZE);
  }

}
