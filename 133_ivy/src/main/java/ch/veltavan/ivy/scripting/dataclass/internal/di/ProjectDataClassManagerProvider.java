/*
 * Builds the project data class manager for the current process model version: each get fetches
 * the version from its provider, then asks the data class manager for that version's data model
 * inside Sudo.call and returns the result.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.di;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class ProjectDataClassManagerProvider implements Provider<IProjectDataClassManager>
{
  @Inject
  private IDataClassManager dataClassManager;

  @Inject
  private Provider<IProcessModelVersion> processModelVersionProvider;

  @Override
  public IProjectDataClassManager get()
  {
    // Sudo.call can throw a checked Exception, so every failure is rethrown wrapped in an
    // IvyRuntimeException, which leaves get without a throws clause.
    try
    {
      return Sudo.call(() -> dataClassManager.getProjectDataModelFor(processModelVersionProvider.get()));
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }
}
