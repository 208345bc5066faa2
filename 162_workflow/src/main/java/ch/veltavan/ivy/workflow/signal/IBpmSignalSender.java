package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.SignalCode;

/**
 * Fluent sender. Set data and persistence first, then call send. Those settings apply to that
 * send.
 */
@PublicAPI
public interface IBpmSignalSender {

  /**
   * Optional payload. If it is never set, the signal carries null data.
   */
  IBpmSignalSender data(Object data);

  /**
   * Makes the currently running task persistent.
   * <p>
   * By default the current running task is not persistent and can may be killed
   * e.g if the current user deletes his session. This task would be invisible,
   * at the moment, also to the specific signaled tasks. To ensure that the
   * signaled tasks can always lookup the sending task e.g. see them in their
   * history the task state must be changed from IDLEREADY to READY.
   * </p>
   */
  IBpmSignalSender makeCurrentTaskPersistent();

  void send(String signalCode);

  void send(SignalCode signalCode);
}
