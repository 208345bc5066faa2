package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.ITask;

/**
 * Links one task to the signal event that started it, and to the pattern that matched that event.
 */
@PublicAPI
public interface ISignaledTask {

  @PublicAPI
  long getId();

  /**
   * @return task that is signaled by the signal event specified via {@link #getReceivedEvent()}.
   */
  @PublicAPI
  ITask getTask();

  /**
   * @return signal pattern that matched the actual signal of {@link #getReceivedEvent()}.
   *
   * E.g. "Signal.1.2.3" could be the signal of the signal event, while the pattern is "Signal.macro(def).2.macro(abc)"
   * which will match the signal event "Signal.1.2.3".
   */
  @PublicAPI
  SignalCode getPattern();

  /**
   * @return received signal event
   */
  @PublicAPI
  ISignalEvent getReceivedEvent();
}
