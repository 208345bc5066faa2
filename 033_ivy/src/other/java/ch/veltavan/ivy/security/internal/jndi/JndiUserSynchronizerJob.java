/*
 * Runs the JNDI user and role synchronization as a job. start registers it with the job manager
 * for daily runs, and triggerSynchronization hands it over for a single manual run. execute is the
 * job body. It takes the pending listener and manual flag, lets the JndiUserSynchronizer do the
 * work, and in a finally block clears that state, counts the run and records its time. isRunning,
 * isManualRun and the pending listener are shared between the triggering thread and the job
 * thread, and they are read and written under this object's monitor.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.jndi.synch.SynchronizationEventPublisher;
import ch.veltavan.ivy.security.synch.SynchronizationListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.naming.directory.SearchResult;

import org.apache.log4j.Level;

/**
 * Synchronize JNDI groups and users with the ivy users and roles.
 *
 */
class JndiUserSynchronizerJob implements IJob
{ 
  private JndiSecuritySystem externalSecuritySystem;
  private IInternalSecuritySystem internalSecuritySystem;
  private JndiUserSynchronizerDaily daily;
  private JndiUserSynchronizer synchronizer;
  /**
   * Set both by execute and by triggerSynchronization before the job manager starts the run, so a
   * second trigger that arrives in between already sees a run in progress.
   */
  private boolean isRunning = false;
  private boolean isManualRun = false;
  private long executionCount = 0;
  private Date lastExecution = null;
  /**
   * Listener handed over by the last manual trigger; it is consumed by the next execute and reset
   * to null afterwards.
   */
  private SynchronizationListener triggeredSynchronizationListener;

  JndiUserSynchronizerJob(JndiSecuritySystem _externalSecuritySystem, IInternalSecuritySystem _internalSecuritySystem)
  { 
    assert _externalSecuritySystem != null : "Parameter _externalSecuritySystem must not be null";
    assert _internalSecuritySystem != null : "Parameter _internalSecuritySystem must not be null";
    
    externalSecuritySystem = _externalSecuritySystem;
    internalSecuritySystem = _internalSecuritySystem;

    synchronizer = new JndiUserSynchronizer(_externalSecuritySystem, _internalSecuritySystem);
    daily = new JndiUserSynchronizerDaily(_externalSecuritySystem);
  }

  @Override
  public String toString()
  {
    // SimpleDateFormat without a pattern uses the default locale's short date and time style; the
    // suffix is omitted until the first run has finished.
    String lastExec = lastExecution==null ? "" : (", last at " + new SimpleDateFormat().format(lastExecution));
    return getName() + ": executed " + executionCount+" times" + lastExec;
  }

  public void execute()
  {
    SynchronizationListener listener;
    boolean manualRun;
    // Takes a consistent snapshot of the trigger state under the lock, so a concurrent trigger
    // cannot change the listener or flag halfway through.
    synchronized (this)
    {
      isRunning = true;
      listener = triggeredSynchronizationListener;
      manualRun = isManualRun;
    }
    try
    {
      // A null listener is ignored by the publisher's addListener, so daily runs without a trigger
      // register nothing extra.
      synchronizer.addListener(listener);
      synchronizer.synchronizeUsers(manualRun);
    }
    finally
    {
      // Runs even when synchronizeUsers throws, so the job never stays marked as running and a
      // failed run is still counted.
      synchronized (this)
      {
        isRunning = false;
        isManualRun = false;
        executionCount++;
        lastExecution = new Date();
        // Detaches the manual listener so it receives no events from later daily runs.
        synchronizer.removeListener(listener);
        triggeredSynchronizationListener = null;
      }
    }
  }

  public String getDescription()
  {
    return "Synchronizes the users of "+externalSecuritySystem.getSecuritySystemName()+" with the internal users";  
  }

  public String getName()
  {
    return JndiUserSynchronizerJob.class.getSimpleName();
  }

  void triggerSynchronization(SynchronizationListener listener)
  {
    synchronized (this)
    {
      // A trigger is skipped only when a listener is given; with a null listener the state is
      // still overwritten and another run is scheduled. The temporary publisher also contains the
      // default logger, so the skip message reaches the log as well as the given listener.
      if (listener != null && isRunning)
      {
        // inform only the given listener that this trigger is skipped
        SynchronizationEventPublisher publisher = new SynchronizationEventPublisher();
        publisher.addListener(listener);
        publisher.log(Level.DEBUG, "Skipping execution of manually triggered synchronization job as there is an already running synchronization.");
        publisher.removeListener(listener);
        return;
      }
      isRunning = true;
      isManualRun = true;
      triggeredSynchronizationListener = listener;
    }
    // Called outside the synchronized block, so the job manager can start execute on another
    // thread without waiting on this monitor.
    internalSecuritySystem.getJobManager().executeOnce(this);   
  }
  
  synchronized boolean isSynchronizationRunning()
  {
    return isRunning;
  }

  /**
   * daily supplies the schedule; executionTimeChanged forwards changes of the configured time to
   * it.
   */
  void start()
  {
    internalSecuritySystem.getJobManager().executeDaily(this, daily);
  }
  
  JndiUser updateOrCreateUser(IPersistentTransaction transaction, SearchResult searchResult,
          List<IUser> deletedJndiUsers) throws PersistencyException
  {
    return synchronizer.updateOrCreateUser(transaction, searchResult, deletedJndiUsers);
  }

  void stop()
  {
    synchronizer.stop();
  }
  
  void executionTimeChanged()
  {
    daily.executionTimeChanged();
  }

  Date getLastExecution()
  {
    return lastExecution;
  }

  long getExecutionCount()
  {
    return executionCount;
  }

  JndiUserSynchronizer getSynchronizer()
  {
    return this.synchronizer;
  }
}
