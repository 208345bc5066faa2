/*
 * Tracks the lifecycle state of one process model version as a service in the service manager and
 * keeps that state, and the state of dependent services, in line with the version's target
 * activity state. Start, stop, halt and proceed each pass through an intermediate state, report
 * each step to the service manager and cascade to dependent services through it. When the target
 * activity state may differ from the service state, a synchronization job is scheduled on the job
 * manager. Synchronizations run one at a time per instance, guarded by a flag waited on under the
 * object monitor. A counter of pending jobs lets callers see that work is still in progress.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.log.Logger;

/**
 * Represents a process model versions service in the service manager.
 */
class ProcessModelVersionService implements IService
{
  private static final Logger LOGGER = Logger.getLogger(ProcessModelVersionService.class);

  private final ProcessModelVersion pmv;
  private final IServiceManager serviceManager;
  private final IJobManager jobManager;
  /**
   * Starts as STOPPED and is written only through setServiceState, so threads waiting on the
   * monitor are woken on every change.
   */
  private ServiceState serviceState = ServiceState.STOPPED;
  /**
   * Null until register builds it from the application name and the version name.
   */
  private String id;
  /**
   * True while one thread runs synchronizeService; other synchronizing threads wait on this
   * monitor until it is cleared.
   */
  private boolean isSynchronizationJobActive;
  /**
   * Number of synchronization jobs created but not yet finished: raised in each job constructor
   * and lowered in a finally block after execute.
   */
  private int synchronizationJobs;
  /**
   * Failure of the last start of dependent services, cleared at the beginning of each attempt and
   * read by getErrorMessage.
   */
  private ServiceException startError;

  /**
   * Constructor.
   * @param processModelVersion process model version of the service
   */
  public ProcessModelVersionService(ProcessModelVersion processModelVersion)
  {
    // Fails at once on null, because the managers below are taken from the version.
    API.checkParameterNotNull(processModelVersion, "processModelVersion");
    this.pmv = processModelVersion;
    // The service and job managers are fetched once here and kept for the object's lifetime.
    this.serviceManager = processModelVersion.getApplicationConfigurationManager().getServiceManager();
    this.jobManager = processModelVersion.getApplicationConfigurationManager().getJobManager();
  }

  private synchronized void setServiceState(ServiceState state)
  {
    serviceState = state;
    // Wakes every thread waiting on this monitor; each waiter rechecks its own condition, so extra
    // wake-ups do no harm.
    notifyAll();
  }

  public String getDescription()
  {
    try
    {
      // If getName throws PersistencyException, the error is logged and an empty description is
      // returned.
      return "PMV "+pmv.getName();
    }
    catch(PersistencyException ex)
    {
      LOGGER.error("Error getting description of process model version", ex);
      return "";
    }
  }

  @Override
  public String getId()
  {
    return this.id;
  }

  @Override
  public synchronized ServiceState getServiceState()
  {
    return this.serviceState;
  }

  @Override
  public void halt()
  {
    // The two separate checks let a call that finds the service already HALTING finish the
    // transition. From RUNNING one call goes RUNNING to HALTING to HALTED, and any other state is
    // left unchanged.
    if (getServiceState() == ServiceState.RUNNING)
    {
      serviceManager.changeServiceState(this, ServiceState.RUNNING, ServiceState.HALTING);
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
        // Runs in finally, so the service reaches HALTED and the manager is told even when halting
        // a dependent service throws; that exception still propagates.
        serviceManager.changeServiceState(this, ServiceState.HALTING, ServiceState.HALTED);
        setServiceState(ServiceState.HALTED);
      }
    }
  }

  @Override
  public void proceed()
  {
    // This mirrors halt: HALTED goes through PROCEEDING to RUNNING, a call that finds PROCEEDING
    // completes it, and other states are left alone.
    if (getServiceState() == ServiceState.HALTED)
    {
      serviceManager.changeServiceState(this, ServiceState.HALTED, ServiceState.PROCEEDING);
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
        // Runs in finally, so the service ends up RUNNING even if proceeding a dependent service
        // fails.
        serviceManager.changeServiceState(this, ServiceState.PROCEEDING, ServiceState.RUNNING);
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  @Override
  public void start()
  {
    // From STOPPED the service passes through STARTING to RUNNING, and a call that finds STARTING
    // resumes there; other states are ignored.
    if (getServiceState() == ServiceState.STOPPED)
    {
      serviceManager.changeServiceState(this, ServiceState.STOPPED, ServiceState.STARTING);
      setServiceState(ServiceState.STARTING);
    }
    if (getServiceState() == ServiceState.STARTING)
    {
      try
      {
        // Cleared before each attempt so getErrorMessage reports only the latest start.
        startError = null;
        serviceManager.startDependentServices(this);
      }
      catch(ServiceException ex)
      {
        // The failure is kept for getErrorMessage and rethrown, while the finally block below
        // still moves the state to RUNNING, so a failed start leaves the service RUNNING with
        // startError set.
        startError = ex;
        throw ex;
      }
      finally
      {
        serviceManager.changeServiceState(this, ServiceState.STARTING, ServiceState.RUNNING);
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  @Override
  public void stop()
  {
    // Both RUNNING and HALTED lead to STOPPING, and a call that finds STOPPING completes it; any
    // other state is left unchanged.
    if (getServiceState() == ServiceState.RUNNING)
    {
      serviceManager.changeServiceState(this, ServiceState.RUNNING, ServiceState.STOPPING);
      setServiceState(ServiceState.STOPPING);
    }
    if (getServiceState() == ServiceState.HALTED)
    {
      serviceManager.changeServiceState(this, ServiceState.HALTED, ServiceState.STOPPING);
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
        // Runs in finally, so the service is STOPPED and reported as such even when stopping a
        // dependent service throws.
        serviceManager.changeServiceState(this, ServiceState.STOPPING, ServiceState.STOPPED);
        setServiceState(ServiceState.STOPPED);
      }
    }
  }

  /**
   * Sets the id and registers the service
   */
  void register()
  {
    // For example, an application named app with version v1 gives the id "ProcessModelVersion
    // app/v1". It is set before registerService so the id exists once the service is registered.
    id = "ProcessModelVersion "+ pmv.getApplication().getName() +"/" + pmv.getVersionName();
    serviceManager.registerService(this);
  }

  /**
   * Unregisters the service
   */
  void unregister()
  {
    serviceManager.unregisterService(this);
  }

  /**
   * The target activity state may have changed
   * If yes a synchronization job is scheduled
   */
  synchronized void targetActivityStateMayHaveChanged()
  {
    // Setting this system property to any value turns off automatic synchronization entirely.
    if (System.getProperty("ch.veltavan.ivy.application.internal.PmvServiceManager.doNotSynchronize") != null)
    {
      return;
    }
    
    ServiceState servState = getServiceState();
    ActivityState activityState = getTargetActivityState();
    // A job is scheduled only when the service state differs from the state the target activity
    // state calls for: ACTIVE needs RUNNING, INACTIVE needs STOPPED and LOCKED needs HALTED. For
    // example, LOCKED with RUNNING schedules a job, while LOCKED with HALTED does not.
    if ((activityState == ActivityState.ACTIVE && servState != ServiceState.RUNNING)
        || (activityState == ActivityState.INACTIVE && servState != ServiceState.STOPPED)
        || (activityState == ActivityState.LOCKED && servState != ServiceState.HALTED))
    {
      // Constructing the job raises synchronizationJobs before it is scheduled, so
      // isActivityStateOperationInProgress reports true from this point on.
      jobManager.schedule(new ServiceSynchronizationJob()).once();
    }
  }

  /**
   * Synchronizes the given service with the process model version service and all dependent services
   * This method is thread safe.
   * @param service service to synchronize
   */
  void synchronizeServiceThreadSafe(IService service)
  {
    // The flag is claimed under the monitor, but the real work runs outside it, so lifecycle calls
    // and state reads on other threads are not held up for the whole synchronization.
    synchronized (this)
    {
      while (isSynchronizationJobActive)
      {
        try
        {
          // wait releases the monitor; the thread is woken by notifyAll from the finally block
          // below or from setServiceState, and it then rechecks the flag.
          wait();
        }
        catch (InterruptedException ex)
        {
          // restore the interrupt flag and give up without synchronizing
          Thread.currentThread().interrupt();
          return;
        }
      }
      isSynchronizationJobActive = true;
    }
    try
    {
      synchronizeService(service);
    }
    catch (Throwable ex) // NOSONAR
    {
      LOGGER.error("Error during service {0} synchronization", ex, service.getId());
    }
    finally
    {
      synchronized (this)
      {
        // The flag is cleared and announced under the monitor so that one waiting thread can claim
        // it next.
        isSynchronizationJobActive = false;
        notifyAll();
      }
    }
  }

  @SuppressWarnings("fallthrough")
  private void synchronizeService(IService service) 
  {
    // Loops until the service's state matches the target activity state. Each pass reads both
    // under the monitor, picks the actions, calls the service's lifecycle methods outside the
    // monitor and reads again. For example, ACTIVE with HALTED proceeds the service, and the next
    // pass sees RUNNING and ends.
    boolean synchron = false;
    while (!synchron)
    {
      boolean halt = false;
      boolean start = false;
      boolean proceed = false;
      boolean stop = false;
      ServiceState pmvServiceState;
      ActivityState activityState;
      synchronized(this)
      {
        // The target state is read again on every pass, so a change of the activity state during
        // synchronization redirects the next pass.
        pmvServiceState = service.getServiceState();
        activityState = getTargetActivityState();
        switch(activityState)
        {
          case ACTIVE:
            switch(pmvServiceState)
            {
              case RUNNING:
                synchron = true;
                break;
              case STOPPED:
                start = true;
                break;
              case HALTED:
                proceed = true;
                break;
            }
            break;
          case INACTIVE:
            switch(pmvServiceState)
            {
              case STOPPED:
                synchron = true;
                break;
              case HALTED:
              case RUNNING:
                stop = true;
                break;
            }
            break;
          case LOCKED:
            switch(pmvServiceState)
            {
              case HALTED:
                synchron = true;
                break;
              // Falls through on purpose: a STOPPED service under LOCKED gets both start and halt,
              // which run in that order below and take it from STOPPED through RUNNING to HALTED
              // in one pass.
              case STOPPED:
                start = true;
              case RUNNING:
                halt = true;
                break;
            }
            break;
        }
      }
      // The order stop, start, halt, proceed matters for the LOCKED case, where start must run
      // before halt.
      if (!synchron)
      {
        if (stop)
        {
          LOGGER.info("Stopping service {0} because service state is {1} and inherited activity state is {2}", 
                           service.getId(), pmvServiceState, activityState);
          service.stop();
        }
        if (start)
        {
          LOGGER.info("Starting service {0} because service state is {1} and inherited activity state is {2}", 
                           service.getId(), pmvServiceState, activityState);
          service.start();
        }
        if (halt)
        {
          LOGGER.info("Halting service {0} because service state is {1} and inherited activity state is {2}", 
              service.getId(), pmvServiceState, activityState);
          service.halt();
        }
        if (proceed)
        {
          LOGGER.info("Proceeding service {0} because service state is {1} and inherited activity state is {2}", 
              service.getId(), pmvServiceState, activityState);
          service.proceed();
        }
      }
    }
  }

  /**
   * Return the process model version
   * @return process model version
   */
  ProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }

  /**
   * Checks if a task is running associated with the service
   * @return <code>true</code> if an operation is in progress
   */
  public synchronized boolean isActivityStateOperationInProgress()
  {
    // True while a synchronization is running or while any job has been created but has not
    // finished.
    if (isSynchronizationJobActive || synchronizationJobs > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the error message of the last start if the target activity state is active.
   * @return error message or <code>null</code>
   */
  public String getErrorMessage()
  {
    // The stored start error is reported only while the target state is ACTIVE; under INACTIVE or
    // LOCKED this returns null even if the last start failed.
    if (getTargetActivityState() == ActivityState.ACTIVE && startError != null)
    {
      return startError.getErrorMessage();
    }
    return null;
  }
  
  synchronized void increaseSynchronizationJobs()
  {
    // Called from each job constructor and paired with decreaseSynchronizationJobs in that job's
    // finally block, so the count drops back after execute even on exception.
    this.synchronizationJobs++;
  }
  
  synchronized void decreaseSynchronizationJobs()
  {
    this.synchronizationJobs--;
  }

  /**
   * Job that synchronizes the actual process model version service state with its inherited target activity state.
   * Terminates immediately after being run.
   */
  class ServiceSynchronizationJob implements IJob
  {

    /**
     * Constructor
     */
    public ServiceSynchronizationJob()
    {
      super();
      // Counted at construction, so the job shows as pending before the job manager runs it.
      increaseSynchronizationJobs();
    }

    public void execute()
    {
      try
      {
        // Synchronizes this version's own service, waiting behind any synchronization already
        // running on this instance.
        synchronizeServiceThreadSafe(ProcessModelVersionService.this);
      }
      finally
      {
        decreaseSynchronizationJobs();
      }
    }

    public String getDescription()
    {
      return "Synchronizes the process model version service state with the inherited activity state";
    }

    public String getName()
    {
      return "Process model version service synchronization";
    }
  }

  /**
   * Job that synchronizes the given service with the activity state.
   * Terminates immediately after being run.
   */
  public class DependentServiceSynchronizationJob implements IJob
  {
    private final IService dependentService;

    /**
     * Constructor
     * @param dependentService dependent service to synchronize
     */
    public DependentServiceSynchronizationJob(IService dependentService)
    {
      super();
      this.dependentService = dependentService;
      // Counted here and released after execute, the same way as ServiceSynchronizationJob.
      increaseSynchronizationJobs();
    }

    public String getName()
    {
      return "Process model version service dependent services synchronization";
    }

    public String getDescription()
    {
      return "Synchronizes the state of the given service that is dependent from the process model version service with the activity state";
    }

    public void execute()
    {
      try
      {
        // Uses the same flag as the version's own synchronization, so dependent and own
        // synchronizations never overlap.
        synchronizeServiceThreadSafe(dependentService);
      }
      finally
      {
        decreaseSynchronizationJobs();
      }
    }

  }

  /**
   * Called when a dependent service was added.
   * Runs a job that synchronizes the added dependent service with the activity state.
   * @param dependentService dependent service that was added
   */
  public void dependentServiceAdded(IService dependentService)
  {
    // A job is scheduled only when the added service's state differs from this service's state.
    // The job then moves the service to the state that the target activity state calls for, which
    // can differ from this service's current state.
    if (dependentService.getServiceState() != getServiceState())
    {
      // new service is in different state than pmv service -> synchronize
      jobManager.schedule(new DependentServiceSynchronizationJob(dependentService)).once();
    }
  }

  ActivityState getTargetActivityState()
  {
    // Delegated to the version on every call, so the value is never held here.
    return pmv.getTargetActivityState();
  }
}
