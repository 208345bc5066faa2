/*
 * Reads the scroll pane's style and translates the two stored scroll bar policies into the int
 * constants of ScrollPaneConstants. Each getter looks up its enum under the key declared in
 * RScrollPaneStyleMetaInformation and returns that enum's policy value, or null when the lookup
 * yields null. It extends RWidgetStyleConfiguration directly, so it has no gap style.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.HorizontalScrollBarPolicy;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.RScrollPaneStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta.VerticalScrollBarPolicy;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RWidgetStyleConfiguration;

public class RScrollPaneStyleConfiguration extends RWidgetStyleConfiguration
{

  /**
   * For internal use only
   */
  public RScrollPaneStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
                                       String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * For internal use only
   */
  public RScrollPaneStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }
  
  public Integer getHorizontalScrollBarPolicy()
  {
    // For example, AS_NEEDED gives ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED.
    HorizontalScrollBarPolicy hPolicy = getEnumProperty(RScrollPaneStyleMetaInformation.HORIZONTAL_SCROLL_BAR_POLICY, HorizontalScrollBarPolicy.class);
    // Null is passed on unchanged instead of a policy constant.
    if(hPolicy != null)
    {
      return hPolicy.getPolicy();
    }
    return null;
  }
  
  public Integer getVerticalScrollBarPolicy()
  {
    // Same steps as the horizontal getter, but with VerticalScrollBarPolicy, whose constants map
    // to the vertical Swing values.
    VerticalScrollBarPolicy vPolicy = getEnumProperty(RScrollPaneStyleMetaInformation.VERTICAL_SCROLL_BAR_POLICY, VerticalScrollBarPolicy.class);
    if(vPolicy != null)
    {
      return vPolicy.getPolicy();
    }
    return null;
  }

}
