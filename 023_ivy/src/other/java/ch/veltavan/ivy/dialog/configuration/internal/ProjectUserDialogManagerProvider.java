/*
 * Supplies the injected IProjectUserDialogManager by asking the UserDialogManager for the project
 * data model of the current process model version, which is fetched from its provider on each get
 * call.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.Provider;

import javax.inject.Inject;

public class ProjectUserDialogManagerProvider implements
        Provider<IProjectUserDialogManager>
{
  @Inject
  UserDialogManager manager;
  @Inject
  private Provider<IProcessModelVersion> pmvProvider;

  @Override
  public IProjectUserDialogManager get()
  {
    try
    {
      // The version is looked up again on every call, and nothing is cached here.
      return manager.getProjectDataModelFor(pmvProvider.get());
    }
    catch (ResourceDataModelException ex)
    {
      // A failed lookup is reported as an unchecked exception carrying the original cause.
      throw new IllegalStateException(
              "Could not get the project user dialog manager for the process model version", ex);
    }
  }
}
