/*
 * Drives a service through STOPPED, STARTING, RUNNING and STOPPING around the executor's doStart
 * and doStop. start, stop and the slow path of ensureRunning all run under one lock. Every state
 * change goes through changeServiceState, so the executor hears of each transition.
 */
package ch.veltavan.ivy.service;

/**
 * A helper class to implement a stateful service.
 */
public class ServiceStateChangeSupport {

  private final IServiceStateChangeExecutor serviceStateChangeExecutor;
  private volatile ServiceState serviceState = ServiceState.STOPPED;
  private final Object serviceStateLock = new Object();
  
  public ServiceStateChangeSupport(IServiceStateChangeExecutor serviceStateChangeExecutor) {
    this.serviceStateChangeExecutor = serviceStateChangeExecutor;
  }

  public void start() {
    synchronized (serviceStateLock) {
      // Start acts only from STOPPED; in any other state the call does nothing.
      if (serviceState == ServiceState.STOPPED) {
        try {
          changeServiceState(ServiceState.STARTING);
          serviceStateChangeExecutor.doStart();
          changeServiceState(ServiceState.RUNNING);
        } catch (Exception ex) {
          throw new ServiceException("Could not start '" + serviceStateChangeExecutor.getId() + "'", ex);
        } finally {
          // If doStart throws, the state goes back from STARTING to STOPPED before the wrapped
          // exception leaves this method.
          if (serviceState != ServiceState.RUNNING) {
            changeServiceState(ServiceState.STOPPED);
          }
        }
      }
    }
  }

  public void stop() {
    synchronized (serviceStateLock) {
      if (serviceState == ServiceState.RUNNING) {
        try {
          changeServiceState(ServiceState.STOPPING);
          serviceStateChangeExecutor.doStop();
        } catch (Exception ex) {
          throw new ServiceException("Could not stop '" + serviceStateChangeExecutor.getId() + "'", ex);
        } finally {
          // The service counts as STOPPED even when doStop failed.
          changeServiceState(ServiceState.STOPPED);
        }
      }
    }
  }

  public boolean ensureRunning() {
    // Fast path without the lock, reading the volatile field. The lock is taken only if the
    // service is not yet running.
    if (serviceState == ServiceState.RUNNING) {
      return false;
    }
    synchronized (serviceStateLock) {
      switch(serviceState) {
        case RUNNING:
          return false;
        case STOPPED:
          start();
          return true;
        // Other threads wait on the lock until a change completes. A temporal state is therefore
        // only seen here by a reentrant call from the same thread, from inside doStart, doStop or
        // a state callback.
        default:
          throw new IllegalStateException("Could not ensure running, unexpected state " + serviceState.name());
      }
    }
  }

  public ServiceState getServiceState() {
    return serviceState;
  }

  private void changeServiceState(ServiceState newState) {
    // The executor is notified before the field changes, so during the callback getServiceState
    // still returns the old state.
    serviceStateChangeExecutor.serviceStateChanging(serviceState, newState);
    serviceState = newState;
  }
  
}
