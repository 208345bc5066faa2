/*
 * Guice provider that returns the service for the injected process model version from the
 * subclass's manager, creating it on first request when allowed.
 */
package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.ivy.application.IProcessModelVersion;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public abstract class AbstractPmvServiceProvider<T extends IProcessModelVersionService> implements Provider<T> {
  @Inject
  private IProcessModelVersion pmv;
  
  @Override
  public T get() {
    return getManager().getService(pmv);
  }
    
  protected abstract IPmvServiceManager<T> getManager();
}
