/*
 * Exposes the protected data-model hooks of ProjectUserDialogManager to callers outside its
 * package by taking the public IProjectUserDialogManager interface, casting it and forwarding each
 * call with its arguments. The class has only static methods, and its private constructor blocks
 * instances.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility class which provides access to the package private interface of
 * {@link ProjectUserDialogManager}
 */
public final class ProjectUserDialogManagerAccess
{

  private ProjectUserDialogManagerAccess()
  {
  }

  /**
   * Every forwarder goes through this cast, so passing any other implementation of
   * IProjectUserDialogManager fails with a ClassCastException.
   */
  private static ProjectUserDialogManager access(
          IProjectUserDialogManager dialogManager)
  {
    return (ProjectUserDialogManager) dialogManager;
  }

  public static IProjectUserDialog createNewDataModel(
          IProjectUserDialogManager dialogManager, IDataModelStorage storage, IProgressMonitor monitor,
          Object... additionalCreationParameters)
          throws ResourceDataModelException
  {
    // Results and ResourceDataModelException pass straight through from the manager.
    return access(dialogManager).createNewDataModel(storage, monitor, additionalCreationParameters);
  }

  public static IResource createNewResourceFor(
          IProjectUserDialogManager dialogManager, IContainer container, String name)
  {
    return access(dialogManager).createNewResourceFor(container, name);
  }

  public static String getResourceFileExtension(
          IProjectUserDialogManager dialogManager)
  {
    return access(dialogManager).getResourceFileExtension();
  }

  public static IProjectUserDialog readDataModelFor(
          IProjectUserDialogManager dialogManager, IDataModelStorage storage, IProgressMonitor monitor)
          throws ResourceDataModelException
  {
    // The monitor argument is not passed on; only the storage reaches the manager.
    return access(dialogManager).readDataModelFor(storage);
  }
}
