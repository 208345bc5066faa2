package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.Provider;

import javax.inject.Inject;

/**
 * This is a provider which is provided by {@link Inject}. It delegates to the {@link IProcessManager},
 * using the Provider type {@link IProcessModelVersion} to provide the correct {@link IProjectProcessManager}.
 *
 * With this provider, a variable of type IProjectProcessManager can be declared and the correct
 * {@link IProjectProcessManager} will be set into this variable.
 */
public class ProjectProcessManagerProvider implements Provider<IProjectProcessManager>
{
  @Inject
  private IProcessManager processManager;

  @Inject
  private Provider<IProcessModelVersion> processModelVersionProvider;

  /**
   * Resolves the manager on every call for the current process model version, so the result
   * follows the injected version provider.
   */
  @Override
  public IProjectProcessManager get()
  {
    try
    {
      return processManager.getProjectDataModelFor(processModelVersionProvider.get());
    }
    catch (ResourceDataModelException ex)
    {
      // Provider.get cannot throw checked exceptions, so the read failure is rethrown unchecked.
      throw new IvyRuntimeException(ex);
    }
  }

}
