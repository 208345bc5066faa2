/*
 * Guice provider that builds the IIvyProject for the process model version its injected provider
 * returns, resolving it again on every get call.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.IIvyProject;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class IvyProjectProvider implements Provider<IIvyProject>
{
  @Inject
  private Provider<IProcessModelVersion> processModelVersionProvider;
  
  @Override
  public IIvyProject get()
  {
    return IIvyProject.of(processModelVersionProvider.get());
  }
}
