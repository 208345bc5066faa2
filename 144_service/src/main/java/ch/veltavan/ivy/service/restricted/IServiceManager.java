/*
 * Declares the registry contract for services: registering and unregistering them, checking state
 * changes, linking dependents to a service and starting, stopping, halting or proceeding those
 * dependents in bulk, and notifying listeners of new dependency links.
 */
package ch.veltavan.ivy.service.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.service.internal.ServiceManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(ServiceManager.class)
public interface IServiceManager
{
  void registerService(IService service);
  
  void changeServiceState(IService service, ServiceState fromState, ServiceState toState);

  void unregisterService(IService service);

  void registerDependentService(IService dependentService, IService dependentOfService);

  void stopDependentServices(IService service);

  void startDependentServices(IService service);

  void haltDependentServices(IService service);

  void proceedDependentServices(IService service);

  IService[] getDependentServices(IService service);

  IService[] getServices();

  void stop();

  void addDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener);

  void removeDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener);

  /**
   * Returns the implementation bound in the global injector, which by the annotation above
   * defaults to ServiceManager.
   */
  static IServiceManager instance() {
    return DiCore.getGlobalInjector().getInstance(IServiceManager.class);
  }
}
