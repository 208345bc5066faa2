/*
 * Supplies the Eclipse project of the current process model version by asking the injected
 * provider on every call, so it fails with the same OutOfScopeException when no version is in
 * context.
 */
package ch.veltavan.ivy.application.internal.di;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IProject;

@Singleton
public class ProjectProvider implements Provider<IProject>
{
  @Inject private jakarta.inject.Provider<IProcessModelVersion> pmvProvider;

  @Override
  public IProject get()
  {
    return IProcessModelVersionInternal.of(pmvProvider.get()).getEclipseProject();
  }
}
