package ch.veltavan.ivy.service;

/**
 * Listener for the
 * {@link IServiceManager#registerDependentService(IService, IService)}.
 */
public interface IDependentServiceRegistrationListener {

  /**
   * Called when a dependent service is registered for another service.
   *
   * @param dependentOfService the service for which a dependent service was registered
   * @param dependentService the dependent service
   */
  void dependentServiceRegistered(IService dependentOfService, IService dependentService);

}
