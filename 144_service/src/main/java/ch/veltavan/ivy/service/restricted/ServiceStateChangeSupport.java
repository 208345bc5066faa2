/*
 * Drives one service through its lifecycle: each public transition runs under a single lock,
 * checks the current state, moves to a transitional state, calls the executor's matching do-method
 * and then settles on a final state. Every state write goes through changeServiceState, which
 * notifies the executor first. Calls made in the wrong state return without effect, and executor
 * failures come back wrapped in ServiceException.
 */
package ch.veltavan.ivy.service.restricted;

import ch.veltavan.ivy.service.ServiceException;

/**
 * Controls state changes of the service.
 *
 */
public class ServiceStateChangeSupport
{

  private final IServiceStateChangeExecutor serviceStateChangeExecutor;
  /**
   * Volatile so getServiceState and the quick check in ensureRunning can read it without the lock;
   * every write happens while the lock is held.
   */
  private volatile ServiceState serviceState = ServiceState.STOPPED;
  private final Object serviceStateLock = new Object();

  /**
   * Creates a new instance.
   *
   * @param serviceStateChangeExecutor
   */
  public ServiceStateChangeSupport(IServiceStateChangeExecutor serviceStateChangeExecutor)
  {
    this.serviceStateChangeExecutor = serviceStateChangeExecutor;
  }

  /**
   * Starts the service.
   */
  public void start()
  {
    synchronized (serviceStateLock)
    {
      if (serviceState == ServiceState.STOPPED)
      {
        try
        {
          changeServiceState(ServiceState.STARTING);
          serviceStateChangeExecutor.doStart();
          changeServiceState(ServiceState.RUNNING);
        }
        catch (Exception ex)
        {
          throw new ServiceException("Could not start '" + serviceStateChangeExecutor.getId() + "'", ex);
        }
        finally
        {
          // If doStart or a state callback throws, the state goes back to STOPPED after the
          // exception is wrapped.
          if (serviceState != ServiceState.RUNNING)
          {
            changeServiceState(ServiceState.STOPPED);
          }
        }
      }
    }
  }

  /**
   * Stops the service.
   */
  public void stop()
  {
    synchronized (serviceStateLock)
    {

      if (serviceState == ServiceState.RUNNING || serviceState == ServiceState.HALTED)
      {
        try
        {
          changeServiceState(ServiceState.STOPPING);
          serviceStateChangeExecutor.doStop();
        }
        catch (Exception ex)
        {
          throw new ServiceException("Could not stop '" + serviceStateChangeExecutor.getId() + "'", ex);
        }
        finally
        {
          // Unlike start, a failed stop still ends in STOPPED.
          changeServiceState(ServiceState.STOPPED);
        }
      }
    }
  }

  /**
   * Halts the service.
   */
  public void halt()
  {
    synchronized (serviceStateLock)
    {
      if (serviceState == ServiceState.RUNNING)
      {
        try
        {
          changeServiceState(ServiceState.HALTING);
          serviceStateChangeExecutor.doHalt();
        }
        catch (Exception ex)
        {
          throw new ServiceException("Could not halt '" + serviceStateChangeExecutor.getId() + "'", ex);
        }
        finally
        {
          // A failed halt still ends in HALTED.
          changeServiceState(ServiceState.HALTED);
        }
      }
    }
  }

  /**
   * Proceeds the service.
   */
  public void proceed()
  {
    synchronized (serviceStateLock)
    {
      if (serviceState == ServiceState.HALTED)
      {
        try
        {
          changeServiceState(ServiceState.PROCEEDING);
          serviceStateChangeExecutor.doProceed();
          changeServiceState(ServiceState.RUNNING);
        }
        catch (Exception ex)
        {
          throw new ServiceException("Could not proceed '" + serviceStateChangeExecutor.getId() + "'", ex);
        }
        finally
        {
          if (serviceState != ServiceState.RUNNING)
          {
            // A failed proceed falls back to HALTED, so proceed can be called again.
            changeServiceState(ServiceState.HALTED);
          }
        }
      }
    }
  }

  /**
   * Check service for correct state and if needed invoke
   * start() or proceed() to bring it into state RUNNING
   *
   * @return true if the service was started
   */
  public boolean ensureRunning()
  {
    // Unlocked fast path; the state is read again under the lock because another thread may change
    // it meanwhile.
    if (serviceState == ServiceState.RUNNING)
    {
      return false;
    }
    boolean result;
    synchronized (serviceStateLock)
    {
      switch (serviceState)
      {
        case RUNNING:
          result = false;
          break;
        case STOPPED:
          start();
          result = true;
          break;
        // Only a start counts as true; a HALTED service is proceeded but reports false.
        case HALTED:
          proceed(); // just in case it was in a halt-phase before
          result = false;
          break;
        default:
          // Transitional states such as STARTING are rejected rather than waited on.
          throw new IllegalStateException("Could not ensure running, unexpected state " +
                  serviceState.name());
      }
    }
    return result;
  }

  /**
   * Gets the current {@link ServiceState}
   *
   * @return service state
   */
  public ServiceState getServiceState()
  {
    return this.serviceState;
  }

  private void changeServiceState(ServiceState newState)
  {
    // The executor is told before the field changes, so it still sees the old state; if it throws,
    // the state stays as it was.
    serviceStateChangeExecutor.serviceStateChanging(serviceState, newState);
    serviceState = newState;
  }

}
