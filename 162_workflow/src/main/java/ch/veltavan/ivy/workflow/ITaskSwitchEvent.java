package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.Date;
import java.util.List;

/**
 * One switch event may end and start several tasks at once, so both sides are returned as lists.
 */
@PublicAPI
public interface ITaskSwitchEvent {

  @PublicAPI
  Date getExecutionTimestamp();

  @PublicAPI
  ICase getCase();

  @PublicAPI
  ITaskElement getTaskElement();

  /**
   * Returns a list of the tasks this event has ended.
   *
   * @return a List of {@link ITask} objects
   */
  @PublicAPI
  List<ITask> getEndedTasks();

  /**
   * Returns a list of the tasks this event has started.
   *
   * @return a List of {@link ITask} objects
   */
  @PublicAPI
  List<ITask> getStartedTasks();

  @PublicAPI
  long getId();
}
