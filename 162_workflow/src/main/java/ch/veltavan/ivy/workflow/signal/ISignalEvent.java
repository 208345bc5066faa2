package ch.veltavan.ivy.workflow.signal;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Date;
import java.util.List;

/**
 * A stored signal. It records who or what sent it, when, and which tasks it created or destroyed.
 */
@PublicAPI
public interface ISignalEvent {

  /**
   * Persistent id. Signaled tasks are looked up through this id.
   */
  @PublicAPI
  long getId();

  /**
   * @return signal code as it was defined in the signal throw event.
   *     If there were some variables within the signal code,
   *     they are replaced by their values.
   */
  @PublicAPI
  SignalCode getSignalCode();

  /**
   * @return optional signal data object.
   */
  @PublicAPI
  Object getSignalData();

  /**
   * @return the timestamp of the signal sending.
   */
  @PublicAPI
  Date getSentTimestamp();

  /**
   * @return optional process element id of the signal sender.
   */
  @PublicAPI
  PID getSentByProcessElementId();

  /**
   * @return optional task of the signal sender.
   */
  @PublicAPI
  ITask getSentByTask();

  /**
   * @return optional user of the signal sender.
   */
  @PublicAPI
  IUser getSentByUser();

  /**
   * @return optional user name of the signal sender.
   */
  @PublicAPI
  String getSentByUserName();

  /**
   *
   * @return created tasks by that signal event
   */
  @PublicAPI
  List<ITask> getCreatedTasks();

  /**
   *
   * @return destroyed tasks by that signal event
   */
  @PublicAPI
  List<ITask> getDestroyedTasks();
}
