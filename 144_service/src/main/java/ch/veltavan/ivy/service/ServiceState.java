package ch.veltavan.ivy.service;

/**
 * The service state.
 * 
 */
public enum ServiceState
{
  /**
   * The service is running.
   * <code>
   * current state | allowed target state
   * --------------------------| -------------------- |
   * STOPPED       | RUNNING 
   * HALTED        | RUNNING  
   * RUNNING       | HALTED, STOPPED
   * HALTING, STOPPING, STARTING, PROCEEDING | not allowed, since  this is an transient state (not a final state!)
   * </code>
   */
  RUNNING,

  /**
   * The service is stopped. For example, db pool has been closed or listener has been unregistered, but config data is alive.
   * <code>
   * current state | allowed target state
   * --------------------------| -------------------- |
   * RUNNING       | STOPPED  
   * HALTED        | STOPPED 
   * STOPPED       | not allowed (self-transition)
   * HALTING, STOPPING, STARTING, PROCEEDING | not allowed, since  this is an transient state (not a final state!)
   * </code>
   */
  STOPPED,

  /**
   * The service is halted. The service is registered and the data is alive, but not used. Cannot happen that STARTING. Like a halted listener service. OS-Communication service
   * Also called maintenance mode (in RMI from the service pov the service is "stopped"..).
   * <code>
   * current state | allowed target state
   * --------------------------| -------------------- |
   * RUNNING       | HALTED 
   * HALTED        | not allowed (self-transition)
   * HALTING, STOPPING, STARTING, PROCEEDING | not allowed, since  this is an transient state (not a final state!)
   * </code>
   */
  HALTED,

  /*
   * TRANSITION STATES:
   * Intermediate states of a service are not valid (else must be motivated to do so).
   */
  STARTING, STOPPING, HALTING, PROCEEDING
}
