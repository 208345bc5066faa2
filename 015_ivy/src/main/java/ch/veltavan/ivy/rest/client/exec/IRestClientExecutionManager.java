/*
 * Declares the manager that returns the REST client context of an application; Guice uses
 * RestClientExecutionManager when no explicit binding exists.
 */
package ch.veltavan.ivy.rest.client.exec;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.rest.client.IRestClientContext;
import ch.veltavan.ivy.rest.client.internal.RestClientExecutionManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(RestClientExecutionManager.class)
public interface IRestClientExecutionManager extends IManager {

  IRestClientContext getRestClientContext(IApplication application);

  /**
   * Resolves the instance from the global injector on every call instead of caching it.
   */
  static IRestClientExecutionManager instance() {
    return DiCore.getGlobalInjector().getInstance(IRestClientExecutionManager.class);
  }
}
