/*
 * Supplies the project user dialog manager for the injected current process model version by
 * asking the UserDialogManager for that version's project data model. Each get() performs the
 * lookup again, and a failed lookup becomes an unchecked exception.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public class ProjectUserDialogManagerProvider implements Provider<IProjectUserDialogManager>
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
