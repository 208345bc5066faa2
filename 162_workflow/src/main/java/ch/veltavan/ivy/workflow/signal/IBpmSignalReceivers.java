package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;

import java.util.List;

/**
 * Read access to signal receivers, split into start signal events and task boundary receivers on
 * waiting tasks.
 */
@PublicAPI
public interface IBpmSignalReceivers {

  /**
   * The returned query covers receivers that are still waiting, as opposed to the history, which
   * holds receivers that already fired.
   */
  @PublicAPI
  TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery();

  /**
   * @return a list of signals via {@link IStartSignalEventElement} that receive a signal
   */
  @PublicAPI
  List<IStartSignalEventElement> all();

  /**
   * @return the list of <code>Start events</code> that react on this signal
   *     code
   */
  @PublicAPI
  List<IStartSignalEventElement> matches(SignalCode pattern);

  /**
   * @return the list of <code>Start events</code> that uses a signal
   *     with this part
   */
  @PublicAPI
  List<IStartSignalEventElement> contains(String part);

  /**
   * No longer available: use {@link #all()}, {@link #matches(SignalCode)} or
   *     {@link #contains(String)}
   */
  @Deprecated(forRemoval = true, since = "8.0.11")
  @PublicAPI
  void createStartSignalQuery();
}
