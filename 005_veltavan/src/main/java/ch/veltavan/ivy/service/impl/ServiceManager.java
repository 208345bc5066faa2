/*
 * Keeps registered services in a map keyed by id, each wrapped in a ServiceHolder that also lists
 * the services depending on it. Dependents are registered against an already registered service.
 * The start, stop, halt and proceed methods call every dependent in a snapshot of that list
 * through executeOnAllServices, which collects one ServiceException per failure. analyseResults
 * then throws only after every dependent was tried. changeServiceState only guards and checks a
 * transition that the caller carries out itself, and listeners are told of each dependent
 * registration.
 */
package ch.veltavan.ivy.service.impl;

import ch.veltavan.ivy.service.IDependentServiceRegistrationListener;
import ch.veltavan.ivy.service.IService;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MCollections;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Implementation of a simple service manager. The service manager holds all registered services.
 */
@Singleton
public class ServiceManager implements IServiceManager {
  private static final Logger LOGGER = Logger.getPackageLogger(ServiceManager.class);
  private final Map<String, ServiceHolder> services =
          MCollections.managedMap(new ConcurrentHashMap<>());
  private final List<IDependentServiceRegistrationListener> dependentServiceRegistrationListeners =
          new CopyOnWriteArrayList<>();

  @Override
  public void registerService(IService service) {
    ServiceHolder serviceHolder = new ServiceHolder(service);
    // Registering an id that is already present replaces the old holder together with its
    // dependents list.
    services.put(service.getId(), serviceHolder);
  }

  @Override
  public void unregisterService(IService service) {
    for (ServiceHolder serviceHolder : services.values()) {
      // The service is first removed as a dependent from every holder; then its own holder and
      // dependents list are dropped.
      serviceHolder.removeDependentService(service);
    }
    services.remove(service.getId());
  }

  @Override
  public void registerDependentService(IService dependentService, IService dependentOfService) {
    // The service depended on must be registered first; otherwise the lookup yields null and the
    // call fails before anything is stored.
    ServiceHolder serviceHolder = services.get(dependentOfService.getId());
    serviceHolder.addDependentService(dependentService);
    // Listeners run after the dependent is stored, in the order they were added.
    for (var listener : dependentServiceRegistrationListeners) {
      listener.dependentServiceRegistered(dependentOfService, dependentService);
    }
  }

  @Override
  public void changeServiceState(IService service, ServiceState fromState, ServiceState toState) {
    ServiceHolder serviceHolder = services.get(service.getId());
    // One state change at a time: a concurrent caller fails at once instead of waiting.
    synchronized (serviceHolder) {
      if (serviceHolder.isStateChangeInProgress()) {
        throw new ServiceException("Can not change service state because an other thread already changes it.");
      }
      serviceHolder.setStateChangeInProgress(true);
    }
    try {
      // Only checks the current state and logs; the caller performs the transition.
      ServiceState currentState = service.getServiceState();
      // For example, fromState STOPPED while the service reports RUNNING throws; the flag is
      // cleared in the finally block either way.
      if (currentState != fromState) {
        throw new ServiceException("Can not change service state because the current state of the service is " +
                currentState + " but not " + fromState);
      }
      LOGGER.info("Service {0} state changed from {1} to {2}", service.getId(), fromState, toState);
    } finally {
      if (serviceHolder != null) {
        synchronized (serviceHolder) {
          serviceHolder.setStateChangeInProgress(false);
        }
      }
    }
  }

  @Override
  public void haltDependentServices(IService service) {
    ServiceHolder holder = services.get(service.getId());
    // Halt and proceed work the same way as start and stop: every dependent is called, then the
    // failures are reported together.
    analyseResults(executeOnAllServices(holder.getDependentServices(), IService::halt, "halt"));
  }

  @Override
  public void proceedDependentServices(IService service) {
    ServiceHolder holder = services.get(service.getId());
    analyseResults(executeOnAllServices(holder.getDependentServices(), IService::proceed, "proceed"));
  }

  @Override
  public void stopDependentServices(IService service) {
    ServiceHolder holder = services.get(service.getId());
    List<ServiceException> results = stopDependentLocalServices(holder.getDependentServices());
    analyseResults(results);
  }

  @Override
  public void startDependentServices(IService service) {
    ServiceHolder holder = services.get(service.getId());
    List<ServiceException> results = startDependentLocalServices(holder.getDependentServices());
    analyseResults(results);
  }

  private static void analyseResults(List<ServiceException> results) {
    if (results.isEmpty()) {
      return;
    }
    // One failure is rethrown as it is. Two or more, for example two of three dependents failing,
    // are wrapped in one CompositeServiceException that holds both as suppressed exceptions.
    if (results.size() == 1) {
      throw results.get(0);
    }
    throw new CompositeServiceException(results);
  }

  @Override
  public IService[] getDependentServices(IService service) {
    ServiceHolder serviceHolder = services.get(service.getId());
    return serviceHolder.getDependentServices().toArray(IService[]::new);
  }

  @Override
  public IService[] getServices() {
    return services.values().stream().map(ServiceHolder::getService).toArray(IService[]::new);
  }

  private List<ServiceException> startDependentLocalServices(List<IService> dependentServices) {
    return executeOnAllServices(dependentServices, IService::start, "start");
  }

  private List<ServiceException> stopDependentLocalServices(List<IService> dependentServices) {
    return executeOnAllServices(dependentServices, IService::stop, "stop");
  }

  private static List<ServiceException> executeOnAllServices(List<IService> dependentServices,
          Consumer<IService> action, String message) {
    var results = new ArrayList<ServiceException>();
    // Dependents run in registration order, and a dependent registered twice is called twice.
    for (IService service : dependentServices) {
      try {
        action.accept(service);
      } catch (Throwable th) {
        results.add(
                new ServiceException("Could not " + message + " dependent service " + service.getId(), th));
      }
    }
    return results;
  }

  @Override
  public void stop() {
    // Unregistering while looping over the ConcurrentHashMap values is allowed, since its
    // iterators tolerate concurrent removal.
    for (ServiceHolder service : services.values()) {
      unregisterService(service.getService());
    }
  }

  @Override
  public void addDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener) {
    dependentServiceRegistrationListeners.add(listener);
  }

  @Override
  public void removeDependentServiceRegistrationListener(IDependentServiceRegistrationListener listener) {
    dependentServiceRegistrationListeners.remove(listener);
  }
}
