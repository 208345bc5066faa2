/*
 * Supplies the two ivy locaters, the implicit runtime one and then the project one, as new
 * instances on each call.
 */
package ch.veltavan.ivy.dialog.jsf.appconfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.jsf.core.jsfappconfig.IJSFAppConfigLocater;
import org.eclipse.jst.jsf.core.jsfappconfig.internal.IJSFAppConfigLocatorProvider;

public class IvyJSFAppConfigLocatorProvider implements IJSFAppConfigLocatorProvider
{
  @Override
  public List<IJSFAppConfigLocater> getLocators()
  {
    List<IJSFAppConfigLocater> locators = new ArrayList<>();
    
    locators.add(new IvyImplicitRuntimeJSFAppConfigLocater());
    locators.add(new IvyProjectJSFAppConfigLocator());
    
    return locators;
  }


}
