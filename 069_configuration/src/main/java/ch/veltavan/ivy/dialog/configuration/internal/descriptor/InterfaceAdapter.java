/*
 * Maps a dialog descriptor back to the user dialog that owns it. It derives a dialog id from the
 * folder that holds the descriptor file and asks that project's dialog manager for the dialog.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

public class InterfaceAdapter
{
  private InterfaceAdapter()
  {
  }

  public static IUserDialog getDialog(IUserDialogDescriptor descriptor)
  {
    API.checkParameterNotNull(descriptor, "descriptor");
    try
    {
      IUserDialogManager global = DiCore.getGlobalInjector().getInstance(IUserDialogManager.class);
      IProjectUserDialogManager projectManager = global.getProjectDataModelFor(descriptor.getStorage().getProject());
      IContainer parent = descriptor.getStorage().getResource().getParent();
      // The folder's project-relative path loses its first segment, and the slashes then become
      // dots: the folder root/a/b/Form yields the id a.b.Form.
      IPath path = parent.getProjectRelativePath().removeFirstSegments(1);
      String dialogId = path.toString().replace("/", ".");
      return projectManager.getUserDialog(dialogId);
    }
    catch (ResourceDataModelException ex)
    {
      // Any lookup failure becomes an unchecked exception, so method queries on descriptors need
      // no checked handling.
      throw new RuntimeException("can not resolve dialog for interface " + descriptor);
    }
  }
}
