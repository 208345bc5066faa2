/*
 * Supplies the process manager of the current process model version by asking the global process
 * manager, so injection points can request IProjectProcessManager directly.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public class ProjectProcessManagerProvider implements Provider<IProjectProcessManager>
{

  @Inject
  private IProcessManager processManager;
  @Inject
  private Provider<IProcessModelVersion> processModelVersionProvider;

  @Override
  public IProjectProcessManager get()
  {
    try
    {
      return processManager.getProjectDataModelFor(processModelVersionProvider.get());
    }
    catch (ResourceDataModelException ex)
    {
      // Provider.get cannot declare the checked exception, so it is rethrown wrapped in a runtime
      // exception.
      throw new IvyRuntimeException(ex);
    }
  }

}
