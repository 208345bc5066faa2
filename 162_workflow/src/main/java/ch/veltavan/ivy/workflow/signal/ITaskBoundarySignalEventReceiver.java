package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskStart;

/**
 * A boundary signal on a waiting task. Once it is signaled, it links to the task that the signal
 * started.
 */
@PublicAPI
public interface ITaskBoundarySignalEventReceiver {

  @PublicAPI
  SignalCode getSignalPattern();

  /**
   * @return the waiting activator task with this boundary signal
   */
  @PublicAPI
  ITask getWaitingTask();

  /**
   * @return task that is triggered by the defined signal from the signalCode getSignalEvent
   */
  @PublicAPI
  ISignaledTask getStartedSignaledTask();

  /**
   * @return signaled task start
   */
  @PublicAPI
  ITaskStart getSignaledTaskTaskStart();

  /**
   * @return true if waiting for signal
   */
  @PublicAPI
  boolean isWaitingForSignal();
}
