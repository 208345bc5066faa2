/*
 * Static helpers that find the user dialog data model for a workspace resource and the user dialog
 * manager for a process model version. getUserDialog goes from resource to ivy project, then to
 * that project's dialog manager, then to the data model of the enclosing folder. It wraps the
 * checked ResourceDataModelException in a RuntimeException.
 */
package ch.veltavan.ivy.dialog.execution.util;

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
  private UserDialogNavigationUtil()
  {
  }
  
  public final static IUserDialog getUserDialog(IResource rdResource)
  {
    try
    {
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(rdResource);
      IProjectUserDialogManager dialogManager = IProjectUserDialogManager.of(ivyProject.project());
      // The cast assumes the folder's data model is a user dialog. A resource outside any folder
      // passes null to getDataModelFor.
      return (IUserDialog) dialogManager.getDataModelFor(getFolderOrNull(rdResource));
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  private static IFolder getFolderOrNull(IResource resource)
  {
    // A file maps to its parent, so a file inside a dialog folder resolves to that folder. Any
    // other resource is taken as is and kept only if it is a folder; a project root, for example,
    // gives null.
    IResource container = resource instanceof IFile ? resource.getParent() : resource;
    return (container instanceof IFolder) ? (IFolder)container : null;
  }

  public static IProjectUserDialogManager getUserDialogProjectManager(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    // Fetches the global user dialog manager from the injector on every call rather than holding
    // it.
    return DiCore.getGlobalInjector().getInstance(IUserDialogManager.class).getProjectDataModelFor(processModelVersion);
  }
}
