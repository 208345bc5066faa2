package ch.veltavan.ivy.service;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.service.impl.ServiceManager;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Guice binds this interface to ServiceManager when no explicit binding is configured.
 */
@ImplementedBy(ServiceManager.class)
public interface IServiceManager {

  /**
   * Registers a service at the service manager.
   *
   * @param service the service.
   */
  void registerService(IService service);

  /**
   * Unregister a service from the service manager. All dependent service registrations are removed.
   *
   * @param service the service.
   */
  void unregisterService(IService service);

  /**
   * @return all registered services
   */
  List<IService> getServices();

  /**
   * Adds a dependent service to another service.
   *
   * @param dependentService a dependent service
   * @param dependentOfService the other service, on which the <code>dependentService</code> depends
   */
  void registerDependentService(IService dependentService, IService dependentOfService);

  /**
   * @param service a service
   * @return all registered dependent services for the specified service.
   */
  List<IService> getDependentServices(IService service);

  /**
   * Calls <code>start()</code> on each dependent service.
   *
   * @param service the service.
   * @throws ServiceException if any start failed, after all start methods were called.
   */
  void startDependentServices(IService service);

  /**
   * Calls <code>stop()</code> on each dependent service.
   *
   * @param service the service.
   * @throws ServiceException if any stop failed, after all stop methods were called.
   */
  void stopDependentServices(IService service);

  /**
   * Adds a {@link IDependentServiceRegistrationListener} to the service manager.
   *
   * @param listener the listener
   */
  void addDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener);

  /**
   * Removes a {@link IDependentServiceRegistrationListener} from the service manager.
   *
   * @param listener the listener
   */
  void removeDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener);

  /**
   * Stops the service manager by unregistering all services.
   */
  void stop();

  /**
   * Looked up through the DI container on every call. ServiceManager is a singleton, so callers
   * using the same container share one registry of services and dependents.
   */
  static IServiceManager instance() {
    return DI.get(IServiceManager.class);
  }
}
