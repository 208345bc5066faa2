package ch.veltavan.ivy.service;

/**
 * Executes the state changes of a service that is driven by a {@link ServiceStateChangeSupport}.
 */
public interface IServiceStateChangeExecutor {

  /**
   * Unique identifier
   * @return the id of the service
   */
  String getId();
  
  /**
   * Executes the start of the service.
   */
  void doStart() throws Exception;

  /**
   * Executes the stop of the service.
   */
  void doStop() throws Exception;

  /**
   * Notifies that the state of the service is about to change.
   * 
   * @param currentState the state before the change
   * @param newState the state after the change
   */
  default void serviceStateChanging(ServiceState currentState, ServiceState newState) {
    // optional
  }
}
