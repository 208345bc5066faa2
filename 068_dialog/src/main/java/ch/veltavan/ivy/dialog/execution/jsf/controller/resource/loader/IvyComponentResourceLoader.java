/*
 * Maps a component resource such as 'myDialog.xhtml' to the built view file of the user dialog
 * whose id is that name without '.xhtml'. The dialog is looked up through the project dialog
 * manager with overrides respected.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.util.IvyRuntimeException;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;

public class IvyComponentResourceLoader extends AbstractLibraryResourceLoader
{
  private static final String XHTML = ".xhtml";
  private final IProjectUserDialogManager manager;

  public IvyComponentResourceLoader(IProjectUserDialogManager manager)
  {
    this.manager = manager;
  }

  @Override
  protected IFile getResourceFile(String resourceName)
  {
    // Any other suffix, for example 'myDialog.js', is rejected with IllegalStateException before
    // any lookup happens.
    if(!Strings.CS.endsWith(resourceName, XHTML))
    {
      throw new IllegalStateException("Component resource must end with '" + XHTML + "'");
    }

    String htmlDialogId = Strings.CS.removeEnd(resourceName, XHTML);
    IUserDialog userDialog = getUserDialog(htmlDialogId, resourceName);
    return userDialog.getBuildViewFile();
  }

  private IUserDialog getUserDialog(String htmlDialogId, String resourceName)
  {
    // An unknown id throws instead of returning null, so a missing dialog surfaces as an error
    // rather than as a missing resource.
    IUserDialog userDialog = manager.findUserDialogRespectOverrides(htmlDialogId);
    if(userDialog == null)
    {
      throw new IvyRuntimeException("The dialog with resource file " + resourceName + " could not be found!");
    }
    return userDialog;
  }
}
