package ch.veltavan.ivy.service.restricted;

/**
 * Called by ServiceManager.registerDependentService after the dependent is added to the holder's
 * list.
 */
public interface IDependentServiceRegistrationListener
{
  /**
   * Informs that a {@link IService} is registered as a dependent service.
   * This may be called multiple times for the same service.
   */
  void dependentServiceRegistered(IService service, IService dependentService);
}
