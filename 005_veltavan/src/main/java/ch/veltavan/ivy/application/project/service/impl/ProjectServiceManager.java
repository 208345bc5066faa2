/*
 * Keeps one ProjectService per project in a project cache, creating and registering it on first
 * access and stopping and unregistering it on removal or invalidation. start() listens for
 * dependent-service registrations, creates services for every existing project, then listens for
 * project-created events; stop() only removes both listeners and leaves the services running.
 * Cache refreshes go to targetActivityStateMayHaveChanged, which schedules a synchronization job
 * when states differ.
 */
package ch.veltavan.ivy.application.project.service.impl;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.event.AppEventListener;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.application.project.cache.ProjectCache;
import ch.veltavan.ivy.application.project.cache.ProjectCacheRegistry;
import ch.veltavan.ivy.application.project.impl.ProjectImpl;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.service.IDependentServiceRegistrationListener;
import ch.veltavan.ivy.service.IService;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Comparator;
import java.util.List;

@Singleton
public class ProjectServiceManager implements IDependentServiceRegistrationListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProjectServiceManager.class);
  private final ProjectRepository projects;
  /**
   * The cache calls create on first access, refresh to recheck the activity state, and invalidate
   * when it drops an entry.
   */
  private final ProjectCache<ProjectService> services = ProjectCacheRegistry.instance().create(this::create, this::refresh, false, this::invalidate);
  private final AppEventListener appEventListener = new ProjectServiceAppEventListener();

  @Inject
  public ProjectServiceManager(ProjectRepository projects)
  {
    this.projects = projects;
  }

  @Override
  public void dependentServiceRegistered(IService service, IService dependentService)
  {
    // Only dependents of project services are handled; dependentServiceAdded schedules a job only
    // if the dependent's state differs from the project service's.
    if (service instanceof ProjectService projectService)
    {
      projectService.dependentServiceAdded(dependentService);
    }
  }

  public static ProjectServiceManager instance()
  {
    return DI.get(ProjectServiceManager.class);
  }
  
  private class ProjectServiceAppEventListener implements AppEventListener
  {
    @Override
    public void notify(AppEvents.ProjectCreatedEvent event)
    {
      // The project is looked up again by key; if it cannot be found, no service is created.
      var project = ProjectRepository.instance().findByKey(event.key());
      if (project != null)
      {
        getOrCreate(project);
      }
    }
  }

  private void refresh(ProjectService service)
  {
    service.targetActivityStateMayHaveChanged();
  }

  public ProjectService getOrCreate(Project project)
  {
    return services.computeIfAbsent(project);
  }

  private ProjectService create(Project project)
  {
    // Requires the project to be a ProjectImpl; any other implementation fails here with a
    // ClassCastException.
    ProjectService service = new ProjectService((ProjectImpl) project);
    service.register();
    return service;
  }

  public void remove(Project project)
  {
    var service = services.remove(project);
    // A null result means no service was cached for the project, so there is nothing to stop or
    // unregister.
    if (service == null)
    {
      return;
    }
    invalidate(service);
  }
  
  public void invalidate(ProjectService service) 
  {
    try
    {
      service.stop();
    }
    catch (Throwable th)
    {
      // Stop failures are only logged so that unregister below still runs.
      LOGGER.error("Could not stop project service {0}", th, service.getId());
    }
    service.unregister();
  }
  
  public void start()
  {
    // The listener is added before services are created, so dependent services registered during
    // creation are already reported.
    IServiceManager.instance().addDependentServiceRegistrationListener(this);
    for (Project project : projects.all().toList())
    {
      getOrCreate(project);
    }
    AppEvents.register(appEventListener);
  }
  
  public void stop()
  {
    AppEvents.unregister(appEventListener);
    IServiceManager.instance().removeDependentServiceRegistrationListener(this);
  }

  public List<ILifecycle> lifecycles()
  {
    // Inactive services are left out; active services with project ids 7 and 3 yield lifecycles in
    // the order 3, 7.
    return services.all().stream()
            .filter(s -> s.activityState() == ActivityState.ACTIVE)
            .sorted(Comparator.comparing(ProjectService::projectId))
            .map(ProjectServiceLifecycle::new)
            .map(lc -> (ILifecycle)lc)
            .toList();
  }

  private static class ProjectServiceLifecycle implements ILifecycle
  {
    private final ProjectService service;

    ProjectServiceLifecycle(ProjectService service)
    {
      this.service = service;
    }

    @Override
    public String getName()
    {

      return "Service " + service.getId();
    }

    @Override
    public void start()
    {
      // Starting goes through synchronization, so it waits for any running synchronization job and
      // starts the service only if the project is active.
      service.synchronizeServiceThreadSafe(service);
    }

    @Override
    public void stop()
    {
      service.stop();
    }
  }
}
