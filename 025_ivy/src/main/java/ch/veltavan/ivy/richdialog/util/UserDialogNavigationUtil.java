/*
 * Looks up user dialog data models, starting from either a workspace resource or a process model
 * version. getUserDialog goes from the resource to its Ivy project, turns a file into its parent
 * folder, and asks that project's dialog manager for the folder's model. Data model errors there
 * are rethrown unchecked.
 */
package ch.veltavan.ivy.richdialog.util;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class UserDialogNavigationUtil
{
  private UserDialogNavigationUtil() {}

  public static final IUserDialog getUserDialog(IResource rdResource)
  {
    try
    {      
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(rdResource);
      IProjectUserDialogManager dialogManager = ivyProject.getProjectUserDialogManager();
      // When the resource is neither a file nor a folder, or a file's parent is not a folder, null
      // is passed to the manager unchanged.
      return (IUserDialog) dialogManager.getDataModelFor(getFolderOrNull(rdResource), null);
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Given a file inside a dialog folder, this returns that folder.
   */
  private static IFolder getFolderOrNull(IResource resource)
  {
    if (resource instanceof IFile)
    {
      resource = resource.getParent();      
    }
    if (resource instanceof IFolder)
    {
      return (IFolder) resource;
    }
    return null;
  }
  
  /**
   * The global injector supplies the manager, and callers must handle the checked exception
   * themselves.
   */
  public static IProjectUserDialogManager getUserDialogProjectManager(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    return DiCore.getGlobalInjector().getInstance(IUserDialogManager.class).getProjectDataModelFor(processModelVersion);
  }

}
