/*
 * Supplies the IProcessModelVersion of the current context, reading ProcessModelVersionContext on
 * each get so the singleton follows the caller's context.
 */
package ch.veltavan.ivy.application.internal.di;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import jakarta.inject.Singleton;

@Singleton
public class ProcessModelVersionProvider implements Provider<IProcessModelVersion>
{
  @Override
  public IProcessModelVersion get()
  {
    var processModelVersion = ProcessModelVersionContext.current();
    // Without a bound process model version, injection fails with OutOfScopeException instead of
    // handing out null.
    if (processModelVersion == null)
    {
      throw new OutOfScopeException("No process model version available in the current scope/context");
    }
    return processModelVersion;
  }
}
