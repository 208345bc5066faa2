/*
 * Looks up element names, short names and descriptions in Bundles resources. The key is the
 * element class name with spaces turned into underscores, plus a suffix for short names and
 * descriptions. A missing resource is returned as null, so UIInfoFactory asks its next extension
 * or falls back to the raw name.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import java.util.Locale;
import java.util.MissingResourceException;

public class IvyProcessElementUiInformationExtension implements IProcessElementUiInformationExtension
{
  @Override
  public String getDescription(String processElementClassName, Locale locale)
  {
    // Example: "Start Event" becomes key "Start_Event_desc"; the name lookup uses "Start_Event"
    // and the short name "Start_Event_short".
    String key = processElementClassName.replace(' ', '_')+"_desc";
    try
    {
      return Bundles.getResourceOrException(key, locale); //$NON-NLS-1$
    }
    catch (MissingResourceException ex)
    {
      return null;
    }      
  }

  @Override
  public String getName(String processElementClassName, Locale locale)
  {
    String key = processElementClassName.replace(' ', '_');
    try
    {
      return Bundles.getResourceOrException(key, locale); //$NON-NLS-1$
    }
    catch (MissingResourceException ex)
    {
      return null;
    }      
  }
  

  @Override
  public String getShortName(String processElementClassName, Locale locale) 
  {
    String key = processElementClassName.replace(' ', '_')+"_short";
    try
    {
      return Bundles.getResourceOrException(key, locale); //$NON-NLS-1$
    }
    catch (MissingResourceException ex)
    {
      return null;
    }      
  }

}
