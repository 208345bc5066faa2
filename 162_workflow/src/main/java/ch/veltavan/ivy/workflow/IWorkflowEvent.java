package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IUser;

import java.util.Date;
import java.util.List;

/**
 * Either a case event or a task event. getTaskId, getTask and getTaskState only apply to task
 * events.
 */
@PublicAPI
public interface IWorkflowEvent {
  @PublicAPI
  long getId();

  @PublicAPI
  WorkflowEventKind getEventKind();

  /**
   * @return a list of additional information about this workflow event. These information are case
   *     dependent.
   */
  @PublicAPI
  List<String> getAdditionalInfo();

  @PublicAPI
  Date getEventTimestamp();

  /**
   * @return the user who causes this event.
   */
  @PublicAPI
  IUser getUser();

  @PublicAPI
  String getUserName();

  /**
   * The case id is a primitive because every event has a case. The task id below is a boxed Long
   * and is null for case events.
   */
  @PublicAPI
  long getCaseId();

  /**
   * @return the task id if this is an event for a task, otherwise null
   */
  @PublicAPI
  Long getTaskId();

  /**
   * Check this before relying on getTaskId, getTask or getTaskState.
   */
  @PublicAPI
  boolean isTaskEvent();

  /**
   * An up to date case state regardless of this event.
   *
   * @return an up to date presentation of the case state of this case. Case could be deleted
   *     already. Returns null if state could not be determined.
   */
  @PublicAPI
  CaseState getCaseState();

  /**
   * A up to date task state regardless of this event.
   *
   * @return an up to date presentation of the current task state of this task. Task could be
   *     deleted already. Returns null if state could not be determined.
   */
  @PublicAPI
  TaskState getTaskState();

  /**
   * @return the task for this workflow event. Could be deleted already. Returns null if task cannot
   *     be loaded.
   */
  @PublicAPI
  ITask getTask();

  /**
   * @return the case for this workflow event. Could be deleted already. Returns null if case cannot
   *     be loaded.
   */
  @PublicAPI
  ICase getCase();
}
