/*
 * Keeps one service of type T per project in a project cache. A service is created only while the
 * project's application is in one of the release states from releaseStates(). Each new service is
 * registered with the service manager as dependent on the project's own service, and each service
 * dropped from the cache is stopped, unregistered and told it was removed. An app event listener,
 * active between doStart() and doStop(), drops services whose application has left those states.
 */
package ch.veltavan.ivy.application.project.service;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.event.AppEventListener;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.app.state.ReleaseState;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.application.project.cache.ProjectCache;
import ch.veltavan.ivy.application.project.cache.ProjectCacheRegistry;
import ch.veltavan.ivy.application.project.service.impl.ProjectServiceManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public abstract class AbstractProjectServiceManager<T extends ProjectService> extends AbstractManager {

  protected static final Logger LOGGER = Logger.getLogger(AbstractProjectServiceManager.class);

  private final IServiceManager serviceManager;
  private final AppEventListener appEventListener = new ProjectServiceAppEventListener();

  private final ProjectCache<T> services;

  protected AbstractProjectServiceManager() {
    serviceManager = IServiceManager.instance();
    // createServiceAndRegister is the factory the cache uses to build missing entries, and
    // stopService is passed as its disposal callback.
    services = ProjectCacheRegistry.instance().create(this::createServiceAndRegister, null, false, this::stopService);
  }

  protected abstract T createService(Project project);

  /**
   * Subclasses may override this to run their service in other release states; shouldRun depends
   * on it.
   */
  protected Set<ReleaseState> releaseStates() {
    return ReleaseState.ACTIVE_STATES;
  }

  public T getService(Project project) {
    var service = services.get(project);
    // A cached service is returned even if its application no longer qualifies; null is returned
    // when none is cached and the application is outside the release states.
    if (service == null && shouldRun(project)) {
      service = services.computeIfAbsent(project);
    }
    return service;
  }

  private T createServiceAndRegister(Project project) {
    var service = createService(project);
    serviceManager.registerService(service);
    // depends on the service of its project
    serviceManager.registerDependentService(service, ProjectServiceManager.instance().getOrCreate(project));
    return service;
  }

  private void stopService(T service) {
    var state = service.getServiceState();
    // Stopping is skipped for a service already stopped or stopping. A failed stop is only logged,
    // so the service is still unregistered and notified by removed().
    if (state != ServiceState.STOPPED && service.getServiceState() != ServiceState.STOPPING) {
      try {
        service.stop();
      } catch (Exception ex) {
        LOGGER.warn("Could not stop service {0}", ex, service);
      }
    }
    serviceManager.unregisterService(service);
    try {
      service.removed();
    } catch (RuntimeException ex) {
      LOGGER.warn("Could not remove service {0}", ex, service);
    }
  }

  @Override
  public void doStart() {
    AppEvents.register(appEventListener);
    // The listener is registered before the initial pass, and toList() takes a snapshot of all
    // projects, so services are created for every project known at start that qualifies.
    for (var project : ProjectRepository.instance().all().toList()) {
      getService(project);
    }
  }

  @Override
  public void doStop() {
    AppEvents.unregister(appEventListener);
    services.clear();
  }

  public List<T> getServices() {
    return services.all();
  }

  /**
   * Stores a service directly, without the release state check or the registration done by
   * createServiceAndRegister.
   */
  protected void putService(T service, Project project) {
    services.put(project, service);
  }

  private class ProjectServiceAppEventListener implements AppEventListener {
    @Override
    public void notify(AppEvents.AppChangedEvent event) {
      // The services to remove are collected into a list first, so the cache is not changed while
      // its own list is being streamed.
      var serviesToRemove = servicesOfApp(event.key())
          .filter(service -> !shouldRun(service.project()))
          .toList();
      for (var service : serviesToRemove) {
        services.remove(service.project());
      }
    }

    @Override
    public void notify(AppEvents.ProjectChangedEvent event) {
      var project = ProjectRepository.instance().findByKey(event.key());
      // getService may create the service here when the project qualifies; the method then
      // returns, and it removes the cached service only when the project no longer qualifies.
      var service = AbstractProjectServiceManager.this.getService(project);
      if (service == null || shouldRun(project)) {
        return;
      }
      services.remove(service.project());
    }

    private Stream<T> servicesOfApp(AppKey key) {
      return services.all().stream()
          .filter(service -> service.project().app().key().equals(key));
    }
  }

  /**
   * Reads the current release state of the project's application on each call, so the result
   * follows state changes.
   */
  private boolean shouldRun(Project project) {
    return releaseStates().contains(project.app().state().releaseState());
  }

}
