/*
 * Holds a panel's name, icon and parameter text, and wraps them unchanged into a new Panel on each
 * convert call.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.Panel;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

public class PanelConfigConverter
{
  private final MacroExpression panelName;
  private final MacroExpression panelIcon;
  private final String panelParams;
  
  public PanelConfigConverter(MacroExpression panelName, MacroExpression panelIcon, String panelParams)
  {
    this.panelName = panelName;
    this.panelIcon = panelIcon;
    this.panelParams = panelParams;
  }
  
  public Panel convert()
  {
    return new Panel(panelName, panelIcon, panelParams);
  }
}
