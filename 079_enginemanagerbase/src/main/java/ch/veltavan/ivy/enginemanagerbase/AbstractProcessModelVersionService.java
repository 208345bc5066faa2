/*
 * Base for a service tied to one process model version. Its final lifecycle methods delegate to a
 * ServiceStateChangeSupport that receives this object as its executor, and the state query reads
 * from that same support. Subclasses inherit empty hooks for halt, proceed and state changes.
 */
package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.service.restricted.IServiceStateChangeExecutor;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.service.restricted.ServiceStateChangeSupport;

@SuppressWarnings("nls")
public abstract class AbstractProcessModelVersionService implements IProcessModelVersionService,
        IServiceStateChangeExecutor {
  private final IProcessModelVersion pmv;
  /**
   * Holds the service state; created once per instance with this object as the executor, so the
   * hooks below are reached through it.
   */
  private final ServiceStateChangeSupport stateChangeSupport;

  public AbstractProcessModelVersionService(IProcessModelVersion pmv) {
    this.pmv = pmv;
    stateChangeSupport = new ServiceStateChangeSupport(this);
  }

  @Override
  public final IProcessModelVersion getProcessModelVersion() {
    return pmv;
  }

  @Override
  public final ServiceState getServiceState() {
    return stateChangeSupport.getServiceState();
  }

  public final void halt() {
    stateChangeSupport.halt();
  }

  public final void proceed() {
    stateChangeSupport.proceed();
  }

  public final void start() {
    stateChangeSupport.start();
  }

  @Override
  public final void stop() {
    stateChangeSupport.stop();
  }

  /**
   * The empty hooks let a subclass override only the transitions it needs.
   */
  public void doHalt() throws Exception {
    // ignore, no additional code
  }

  public void doProceed() throws Exception {
    // ignore, no additional code
  }

  /**
   * Receives the current and the new state of a transition; it does nothing unless overridden.
   */
  public void serviceStateChanging(ServiceState currentState, ServiceState newState) {
    // ignore, no additional code
  }

  /**
   * @return true if engine is in running state, false otherwise
   */
  protected final boolean ensureRunning() {
    return stateChangeSupport.ensureRunning();
  }

}
