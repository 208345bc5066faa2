package ch.veltavan.ivy.service.restricted;

/**
 * Implementations will be called by the {@link ServiceStateChangeSupport}.
 */
public interface IServiceStateChangeExecutor
{
  String getId();

  void doStart() throws Exception;

  void doStop() throws Exception;

  void doHalt() throws Exception;

  void doProceed() throws Exception;

  /**
   * Called before each state field update with the old and new state, while the support's lock is
   * held.
   */
  void serviceStateChanging(ServiceState currentState, ServiceState newState);

}
