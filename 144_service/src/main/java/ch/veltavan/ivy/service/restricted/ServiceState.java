package ch.veltavan.ivy.service.restricted;

/**
 * All possible service states.
 * 
 * At the moment the following state transitions
 * are allowed:
 * 
 * <ul>
 * <li> STOPPED -> RUNNING
 * <li> RUNNING -> STOPPED
 * <li> RUNNING -> HALTED 
 * <li> HALTED -> RUNNING
 * <li> HALTED -> STOPPED
 * </ul>
 *
 */
public enum ServiceState
{
  /**
   * The -ING values are transient; ServiceStateChangeSupport sets them under its lock while a
   * do-method runs.
   */
  RUNNING,
  STOPPED,
  HALTED,
  STARTING,
  STOPPING,
  HALTING,
  PROCEEDING
}
