package ch.veltavan.ivy.service;

/**
 * Enumeration of states a service can have. The states
 * {@link ch.veltavan.ivy.service.ServiceState#STOPPED} and
 * {@link ch.veltavan.ivy.service.ServiceState#RUNNING} are
 * <em>stable</em> states. All other states are <em>temporal</em> states.
 */
public enum ServiceState {
  /**
   * The service is running (stable state).
   */
  RUNNING,
  /**
   * The service is stopped (stable state).
   */
  STOPPED,
  /**
   * The service is starting up (temporal state).
   */
  STARTING,
  /**
   * The service is stopping (temporal state).
   */
  STOPPING
}
