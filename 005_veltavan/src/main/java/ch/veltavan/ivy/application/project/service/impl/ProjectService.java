package ch.veltavan.ivy.application.project.service.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.application.app.state.ReleaseState;
import ch.veltavan.ivy.application.project.impl.ProjectImpl;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.service.IService;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.log.Logger;

/**
 * Service that starts and stops synchronous to the activity state of the project it belongs to. It is only
 * registered with the {@link IServiceManager} after calling {@link #register()}.
 */
public class ProjectService implements IService
{
  private static final Logger LOGGER = Logger.getLogger(ProjectService.class);

  private final ProjectImpl project;
  private final IServiceManager serviceManager;
  private final IJobManager jobManager;

  private ServiceState serviceState = ServiceState.STOPPED;

  private final String id;
  private final AppKey appKey;
  private final long appId;
  private final long projectId;

  private boolean isSynchronizationJobActive;
  private int synchronizationJobs;

  private ServiceException startError;

  public ProjectService(ProjectImpl project)
  {
    API.checkParameterNotNull(project, "project");
    this.project = project;
    // Id, keys and ids are captured once here, so the getters never touch the project afterwards.
    this.id = "Project " + project.key();
    this.appId = project.app().id();
    this.appKey = project.app().key();
    this.projectId = project.id();
    this.serviceManager = IServiceManager.instance();
    this.jobManager = IJobManager.instance();
  }

  private synchronized void setServiceState(ServiceState state)
  {
    serviceState = state;
    // Wakes threads waiting in synchronizeServiceThreadSafe, which share this monitor; they
    // re-check their condition after waking.
    notifyAll();
  }

  public AppKey appKey()
  {
    return appKey;
  }

  public long appId()
  {
    return appId;
  }

  public long projectId()
  {
    return projectId;
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public String getDescription()
  {
    return id;
  }

  @Override
  public synchronized ServiceState getServiceState()
  {
    return serviceState;
  }

  /**
   * This method calls {@link IServiceManager#startDependentServices(IService)}; if there are dependent
   * services and some of them fail, the start method will raise an {@link ServiceException}.
   */
  @Override
  public void start()
  {
    if (getServiceState() == ServiceState.STOPPED)
    {
      setServiceState(ServiceState.STARTING);
    }
    // This is a separate check, not an else, so a call that finds the state already STARTING still
    // starts the dependent services.
    if (getServiceState() == ServiceState.STARTING)
    {
      try
      {
        startError = null;
        serviceManager.startDependentServices(this);
      }
      catch (ServiceException ex)
      {
        startError = ex;
        throw ex;
      }
      finally
      {
        // The state becomes RUNNING even when a dependent service fails; the failure is kept in
        // startError and rethrown, so the synchronization loop sees a match and does not retry the
        // start.
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  /**
   * This method calls {@link IServiceManager#haltDependentServices(IService)}
   */
  @Override
  public void halt()
  {
    if (getServiceState() == ServiceState.RUNNING)
    {
      setServiceState(ServiceState.HALTING);
    }
    if (getServiceState() == ServiceState.HALTING)
    {
      try
      {
        serviceManager.haltDependentServices(this);
      }
      finally
      {
        setServiceState(ServiceState.HALTED);
      }
    }
  }

  /**
   * This method calls {@link IServiceManager#proceedDependentServices(IService)}
   */
  @Override
  public void proceed()
  {
    if (getServiceState() == ServiceState.HALTED)
    {
      setServiceState(ServiceState.PROCEEDING);
    }
    if (getServiceState() == ServiceState.PROCEEDING)
    {
      try
      {
        serviceManager.proceedDependentServices(this);
      }
      finally
      {
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  /**
   * This method calls {@link IServiceManager#stopDependentServices(IService)}
   */
  @Override
  public void stop()
  {
    if (getServiceState() == ServiceState.RUNNING)
    {
      setServiceState(ServiceState.STOPPING);
    }
    if (getServiceState() == ServiceState.STOPPING)
    {
      try
      {
        serviceManager.stopDependentServices(this);
      }
      finally
      {
        // The state becomes STOPPED even if stopping a dependent service throws, so a later start
        // is not blocked by a stuck STOPPING state.
        setServiceState(ServiceState.STOPPED);
      }
    }
  }

  void register()
  {
    serviceManager.registerService(this);
  }

  void unregister()
  {
    serviceManager.unregisterService(this);
  }

  synchronized void targetActivityStateMayHaveChanged()
  {
    // the following system property disables the synchronization of the service state
    if (System.getProperty("ch.veltavan.ivy.application.project.impl.ProjectServiceManager.doNotSynchronize") != null)
    {
      return;
    }
    ServiceState servState = getServiceState();
    ActivityState activityState = activityState();
    if ((activityState == ActivityState.ACTIVE && servState != ServiceState.RUNNING)
            || (activityState == ActivityState.INACTIVE && servState != ServiceState.STOPPED))
    {
      // if activity state and service state do not match schedule a new
      // synchronization job. The check will be repeated in the job in a
      // synchronized manner.
      jobManager.schedule(new ServiceSynchronizationJob()).once();
    }
  }

  class ServiceSynchronizationJob implements IJob
  {
    public ServiceSynchronizationJob()
    {
      // The counter is raised when the job is created, not when it runs, so isOperationInProgress
      // is true from scheduling until execute finishes.
      increaseSynchronizationJobs();
    }

    @Override
    public void execute()
    {
      try
      {
        synchronizeServiceThreadSafe(ProjectService.this);
      }
      finally
      {
        decreaseSynchronizationJobs();
      }
    }

    @Override
    public String getDescription()
    {
      return "Synchronizes the project service state with the inherited activity state";
    }

    @Override
    public String getName()
    {
      return "Project service synchronization";
    }
  }

  public class DependentServiceSynchronizationJob implements IJob
  {
    private final IService dependentService;

    public DependentServiceSynchronizationJob(IService dependentService)
    {
      this.dependentService = dependentService;
      increaseSynchronizationJobs();
    }

    @Override
    public String getName()
    {
      return "Project service dependent services synchronization";
    }

    @Override
    public String getDescription()
    {
      return "Synchronizes the state of the given service that is dependent from the project service with the activity state";
    }

    @Override
    public void execute()
    {
      try
      {
        synchronizeServiceThreadSafe(dependentService);
      }
      finally
      {
        decreaseSynchronizationJobs();
      }
    }

  }

  /**
   * Requests and potentially blocks that thread that the service is synchronized with the activity state of the
   * project. This method manages that the state of the service is only target state modification by one thread
   * at a time.
   */
  void synchronizeServiceThreadSafe(IService service)
  {
    // synchronize method executions
    synchronized (this)
    {
      while (isSynchronizationJobActive)
      {
        try
        {
          wait();
        }
        catch (InterruptedException e)
        {
          // restore the interrupt flag and give up without synchronizing
          Thread.currentThread().interrupt();
          return;
        }
      }
      // Only the flag is set under the monitor; the actual start or stop below runs without
      // holding it, while the flag keeps synchronizations one at a time.
      isSynchronizationJobActive = true;
    }
    try
    {
      synchronizeService(service);
    }
    catch (Throwable ex)
    {
      // Every failure is logged instead of propagated, so the finally block always clears the flag
      // and wakes waiting threads.
      LOGGER.error("Error during service {0} synchronization", ex, service.getId());
    }
    finally
    {
      synchronized (this)
      {
        isSynchronizationJobActive = false;
        notifyAll();
      }
    }
  }

  /**
   * Will try to synchronize given service with the activity state of this project.
   */
  private void synchronizeService(IService service)
  {
    boolean synchron = false;
    while (!synchron)
    {
      boolean start = false;
      boolean stop = false;
      ServiceState currentState;
      ActivityState activityState;
      synchronized (this)
      {
        // The state and activity state are read and decided under the monitor; stop and start are
        // called after it is released.
        currentState = service.getServiceState();
        activityState = activityState();
        switch (activityState)
        {
          case INACTIVE:
            switch (currentState)
            {
              case RUNNING:
                // force stop
                stop = true;
                break;
              case STOPPED:
              case HALTED:
                // nothing to do
                synchron = true;
                break;
              // While STARTING or STOPPING neither flag is set, and the loop reads the state again
              // on the next pass until the other transition ends.
              default:
                // do not try to start or stop services if the project is inactive and the
                // service is in starting or stopping state
                break;
            }
            break;
          case ACTIVE:
            switch (currentState)
            {
              case RUNNING:
              case HALTED:
                // nothing to do
                synchron = true;
                break;
              case STOPPED:
                // force start
                start = true;
                break;
              default:
                // do not try to start or stop services if the project is active and the
                // service is in starting or stopping state
                break;
            }
            break;
          default:
            synchron = true;
            break;
        }
      }
      if (!synchron)
      {
        // activityState and currentState cannot be null here as start or stop
        // may only be true when those variables have been populated!
        if (stop)
        {
          LOGGER.info("Stopping service {0} because service state is {1} and activity state is {2}",
                  service.getId(), currentState, activityState);
          service.stop();
        }
        if (start)
        {
          LOGGER.info("Starting service {0} because service state is {1} and activity state is {2}",
                  service.getId(), currentState, activityState);
          service.start();
        }
      }
    }
  }

  /**
   * Checks if the management of this service has jobs that are still in progress to synchronize this service
   * with the target state. If this method returns {@code false} it is guaranteed that all changes to a target
   * state has been performed and the service is in the requested target state. If this method returns
   * {@code true} it is currently possible that still operations are in progress to modify the target
   * state of this service.
   */
  public synchronized boolean isOperationInProgress()
  {
    // Covers both a running synchronization and jobs that are scheduled but not yet finished.
    if (isSynchronizationJobActive || synchronizationJobs > 0)
    {
      return true;
    }
    return false;
  }

  public String errorMessage()
  {
    // A stored start error is shown only while the project is active; the next start clears it.
    if (activityState() == ActivityState.ACTIVE && startError != null)
    {
      return startError.getErrorMessage();
    }
    return null;
  }

  /**
   * Reacts on additional services that will be added to this project service. These dependent services will be
   * synchronize with this project service so that e.g. if the project service is started, also additional
   * dependent services are also started.
   */
  public void dependentServiceAdded(IService dependentService)
  {
    // The dependent service is synchronized with the project's activity state, not copied from
    // this service's state.
    if (dependentService.getServiceState() != getServiceState())
    {
      // synchronize dependent service with the state of this service
      jobManager.schedule(new DependentServiceSynchronizationJob(dependentService)).once();
    }
  }

  ActivityState activityState()
  {
    // A project that is not ready, an app whose release state is not one of ACTIVE_STATES, and a
    // deleted app all count as INACTIVE.
    if (!project.state().ready())
    {
      return ActivityState.INACTIVE;
    }
    try
    {
      if (ReleaseState.ACTIVE_STATES.contains(project.app().state().releaseState()))
      {
        return project.app().state().activityState();
      }
    }
    catch (PersistentObjectDeletedException e)
    {
      // Do nothing
    }
    return ActivityState.INACTIVE;
  }

  private synchronized void increaseSynchronizationJobs()
  {
    synchronizationJobs++;
  }

  private synchronized void decreaseSynchronizationJobs()
  {
    synchronizationJobs--;
  }

}
