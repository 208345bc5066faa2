package ch.veltavan.ivy.service;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.service.impl.ServiceManager;

import com.google.inject.ImplementedBy;

/**
 * When no explicit binding for this interface exists, Guice creates a ServiceManager for it.
 */
@ImplementedBy(ServiceManager.class)
public interface IServiceManager
{
  /**
   * Registers a service in the service manager.
   */
  void registerService(IService service);

  /**
   * Method needed for the service object to notify the service manager about service state changes.
   */
  void changeServiceState(IService service, ServiceState from, ServiceState to);

  /**
   * Unregisters a service from the service manager.
   */
  void unregisterService(IService service);


  /**
   * Method to add a service independent of other services to another service (eg. Listener service adapter). On the
   * registration, the independent service will be started and stopped according to the state of the dependent service.
   * 
   * @param dependentService the service which depends on the independentService
   * @param independentService the service which does not depend on other services.
   */
  void registerDependentService(IService dependentService, IService independentService);

  /**
   * Stops the dependent services of the given service.
   */
  void stopDependentServices(IService service);

  /**
   * Starts the dependent services of the given service.
   */
  void startDependentServices(IService service);

  /**
   * Halts the dependent services of the given service.
   */
  void haltDependentServices(IService service);

  /**
   * Brings the dependent services of the given service from the halted state into the running state.
   */
  void proceedDependentServices(IService service);

  /**
   * Gets the dependent services of the given service.
   */
  IService[] getDependentServices(IService service);

  /**
   * Gets all registered services.
   */
  IService[] getServices();

  /**
   * Stops the service manager and unplugs all services.
   */
  void stop();

  // /////////////////////////////////////////
  // LISTENERS ///////////////////////////////
  // /////////////////////////////////////////

  /**
   * Add an {@link IDependentServiceRegistrationListener} to the service manager.
   * 
   * @param listener new listener
   */
  void addDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener);

  /**
   * Removes an {@link IDependentServiceRegistrationListener} from the service manager.
   * 
   * @param listener removed listener
   */
  void removeDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener);

  /**
   * Resolves the manager through the global injector on each call rather than caching it. Whether
   * every call returns the same object depends on how the binding is scoped, so callers should not
   * assume identity across calls. The global injector must already be set up, or the lookup cannot
   * succeed.
   */
  static IServiceManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IServiceManager.class);
  }
  
}
