/*
 * Adds one tree sub-configuration to the base widget configuration. It is built from the base's
 * style properties right after the superclass constructor and exposed unchanged through a getter.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITreeStyleConfiguration;

public class RTreeStyleConfiguration extends RWidgetStyleConfiguration
{
  private ITreeStyleConfiguration fTreeStyle;

  public RTreeStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }
  
  public RTreeStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }
  
  /**
   * Called by both constructors after super, so it runs once per object.
   */
  private void initStyles()
  {    
    fTreeStyle = new TreeStyleConfiguration(getStyleProperties());    
  }
  
  /**
   * Returns the tree configuration built in initStyles.
   */
  public ITreeStyleConfiguration getTreeStyle()
  {
    return fTreeStyle;
  }
}
