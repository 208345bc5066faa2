package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;

import org.eclipse.core.resources.IFolder;

public class JsfResourceUtil
{
  /**
   * @param userDialog
   *          a jsf-dialog
   *          
   * @return the root of the views folder that contains the jsf-sources for {@code userDialog}
   */
  public static IFolder getViewSourceFolder(IUserDialog userDialog)
  {
    // Rejects non-JSF dialogs with IllegalArgumentException before the resource is cast to a
    // folder.
    checkJsfTechnology(userDialog);    
    return (IFolder) userDialog.getResource();
  }
  
  /**
   * @param userDialog
   *          a jsf-dialog
   * 
   * @return the view-resources source folder for a {@code userDialog}
   */
  public static IFolder getViewResourcesFolder(IUserDialog userDialog)
  {
    // Returns a handle to the "resources" subfolder whether or not it exists.
    return getViewSourceFolder(userDialog).getFolder("resources");
  }
  
  private static void checkJsfTechnology(IUserDialog userDialog)
  {
    if (!userDialog.isJsf())
    {
      throw new IllegalArgumentException("User Dialog " + userDialog.getId() + " is not JSF");
    }
  }

}
