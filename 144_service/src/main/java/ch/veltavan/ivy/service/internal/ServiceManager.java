package ch.veltavan.ivy.service.internal;

import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.IDependentServiceRegistrationListener;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MCollections;

import jakarta.inject.Singleton;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Keeps one ServiceHolder per service id. The map is wrapped by MCollections.managedMap, so the
 * holders it contains are managed as MBeans.
 */
@Singleton
public class ServiceManager implements IServiceManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(ServiceManager.class);
  private final Map<String, ServiceHolder> services = MCollections.managedMap(new ConcurrentHashMap<>());
  /**
   * Notified in registration order on every registerDependentService call.
   */
  private final List<IDependentServiceRegistrationListener> dependentServiceRegistrationListeners = new CopyOnWriteArrayList<>();

  @Override
  public void registerService(IService service)
  {
    ServiceHolder serviceHolder = new ServiceHolder(service);
    // A second service with the same id replaces the earlier holder, and the earlier dependent
    // list is lost with it.
    services.put(service.getId(), serviceHolder);
  }

  @Override
  public void changeServiceState(IService service, ServiceState fromState, ServiceState toState)
  {
    ServiceHolder serviceHolder = services.get(service.getId());
    
    // ensure only one state change at the time; a rejected caller must not reach the finally
    // below, which would clear the flag of the thread that owns it
    if (serviceHolder != null)
    {
      synchronized (serviceHolder)
      {
        // A flag is used instead of holding the monitor for the whole check, so a concurrent
        // caller fails at once instead of waiting.
        if (serviceHolder.isStateChangeInProgress())
        {
          throw new ServiceException("Can not change service state because an other thread already changes it.");
        }
        serviceHolder.setStateChangeInProgress(true);
      }
    }
    try
    {
      ServiceState currentState = service.getServiceState();
      
      // This method only validates fromState and logs. It does not move the service to toState;
      // the caller performs the transition.
      if (currentState != fromState)
      {
        throw new ServiceException("Can not change service state because the current state of the service is " + 
           currentState + " but not " + fromState);
      }
      
      LOGGER.info("Service {0} state changed from {1} to {2}", new Object[] {service.getId(), fromState, toState});
    }
    finally
    {
      // For an unregistered id the holder is null. This return in finally discards any exception
      // of the check above, so the call returns normally.
      if (serviceHolder == null)
      {
        return;
      }
      synchronized (serviceHolder)
      {
        // Cleared on every path, including a state mismatch, so the next call is not blocked.
        serviceHolder.setStateChangeInProgress(false);
      }      
    }
  }

  @Override
  public void unregisterService(IService service)
  {
    // remove the service from the dependent lists
    // of all other services
    Iterator<ServiceHolder> iterator = services.values().iterator();
    while (iterator.hasNext())
    {
      ServiceHolder serviceHolder = iterator.next();
      if (serviceHolder.isDependentService(service))
      {
        serviceHolder.removeDependentService(service);
      }
    }
    ServiceHolder serviceHolder = services.remove(service.getId());
  }

  @Override
  public void registerDependentService(IService dependentService, IService dependentOfService)
  {
    // dependentOfService must already be registered, otherwise holder is null here. Listeners run
    // after the add, and run again on each duplicate registration.
    ServiceHolder serviceHolder = services.get(dependentOfService.getId());
    serviceHolder.addDependentService(dependentService);
    for (IDependentServiceRegistrationListener listener : this.dependentServiceRegistrationListeners)
    {
      listener.dependentServiceRegistered(dependentOfService, dependentService);
    }
  }

  @Override
  public void stopDependentServices(IService service)
  {
    ServiceHolder holder = services.get(service.getId());
    // Every dependent is tried even if earlier ones fail. Failures are collected and thrown
    // together afterwards; the other three operations work the same way.
    ServiceException[] results = stopDependentLocalServices(holder.getDependentServices());
    analyseResults(results);
  }
  
  @Override
  public void startDependentServices(IService service)
  {
    ServiceHolder holder = services.get(service.getId());
    ServiceException[] results = startDependentLocalServices(holder.getDependentServices());
    analyseResults(results);
  }

  @Override
  public void haltDependentServices(IService service)
  {
    ServiceHolder holder = services.get(service.getId());
    ServiceException[] results = haltDependentLocalServices(holder.getDependentServices());
    analyseResults(results);
  }

  @Override
  public void proceedDependentServices(IService service)
  {
    ServiceHolder holder = services.get(service.getId());
    ServiceException[] results = proceedDependentLocalServices(holder.getDependentServices());
    analyseResults(results);
  }

  /**
   * No failures: returns. One failure: rethrown unchanged. Several: wrapped in a
   * CompositeServiceException.
   */
  private static void analyseResults(ServiceException[] results)
  {
    List<ServiceException> exceptions =
            Arrays.stream(results)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    
    if (exceptions.isEmpty()) {
      return;
    }
    else if (exceptions.size() == 1)
    {
      throw exceptions.get(0);
    }
    else {
      throw new CompositeServiceException(exceptions);
    }
  }
  
  @Override
  public IService[] getDependentServices(IService service)
  {
    ServiceHolder serviceHolder = services.get(service.getId());
    return serviceHolder.getDependentServices();
  }

  /**
   * Get all services.
   * @return all services
   */
  @Override
  public IService[] getServices()
  {
    IService[] all = new IService[services.size()];
    int pos = 0;
    // The order follows the map's iteration order, not registration order.
    for (ServiceHolder holder : services.values())
    {
      all[pos] = holder.getService();
      pos++;
    }
    return all;
  }

  /**
   * Find the service holder for the given service id.
    * @param serviceId
    * @return The service holder
   **/
  ServiceHolder findServiceHolder(String serviceId)
  {
    // Unlike the other lookups, an unknown id raises a ServiceException here.
    ServiceHolder holder = services.get(serviceId);
    if (holder == null)
    {
      throw new ServiceException("The service "+serviceId+" is not registered");
    }      
    return holder;
  }

  /**
   * Call proceed() on all dependent services
   * @param dependentServices
   * @return Optional failure-results for each of the given services (same position)
   */
  ServiceException[] proceedDependentLocalServices(IService[] dependentServices)
  {
    return executeOnAllServices(dependentServices, IService::proceed, "proceed");
  }

  /**
   * Call halt() on all dependent services
   * @param dependentServices
   * @return Optional failure-results for each of the given services (same position)
   */
  ServiceException[] haltDependentLocalServices(IService[] dependentServices)
  {
    return executeOnAllServices(dependentServices, IService::halt, "halt");
  }

  /**
   * Call start() on all dependent services
   * @param dependentServices
   * @return Optional failure-results for each of the given services (same position)
   */
  ServiceException[] startDependentLocalServices(IService[] dependentServices)
  {
    return executeOnAllServices(dependentServices, IService::start, "start");
  }

  /**
   * Call stop() on all dependent services
   * @param dependentServices
   * @return Optional failure-results for each of the given services (same position)
   */
  ServiceException[] stopDependentLocalServices(IService[] dependentServices)
  {
    return executeOnAllServices(dependentServices, IService::stop, "stop");
  }

  /**
   * Runs the action on each service in array order and catches any Throwable, including Errors.
   * The failure is stored at the service's index and successes stay null. Example: three services
   * where the second fails give [null, ex, null].
   */
  private static ServiceException[] executeOnAllServices(IService[] dependentServices, Consumer<IService> action,
          String message )
  {
    final ServiceException[] results = new ServiceException[dependentServices.length];
    for (int pos = 0; pos < dependentServices.length; pos++)
    {
      try 
      {
        action.accept(dependentServices[pos]);
      } 
      catch (Throwable th)
      {
        results[pos] = new ServiceException("Could not " + message + " dependent service " +
                dependentServices[pos].getId(), th);
      }
    }
    return results;
  }

  /**
   * Each pass unregisters whichever holder comes first, until the map is empty. This only
   * unregisters; it does not call stop() on the services.
   */
  @Override
  public void stop()
  {
    // unregister all services one after the other
    while (services.size() > 0)
    {
      ServiceHolder serviceHolder = services.values().iterator().next();
      unregisterService(serviceHolder.getService());
    }
  }

  @Override
  public void addDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener)
  {
    // The same listener can be added twice and is then notified twice; remove drops one
    // occurrence.
    dependentServiceRegistrationListeners.add(listener);
  }

  @Override
  public void removeDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener)
  {
    dependentServiceRegistrationListeners.remove(listener);
  }
}
