package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.Arrays;

/**
 * Codes 0 to 5 are case events, and codes from 100 upward are task events. Two constants share a
 * code: EVENT_TASK_RESPONSIBLE_DELETED and EVENT_TASK_ACTIVATOR_DELETED are both 121. Codes are
 * therefore not unique, and a new constant needs a code no other constant uses.
 */
@PublicAPI
public enum WorkflowEventKind
{

  /**
   * The type of an event which occurs when a business case is created.
   */
  @PublicAPI
  EVENT_CREATE_CASE(0),

  /**
   * The EventKind will be returned from process event if a business case is
   * destroyed
   */
  @PublicAPI
  EVENT_DESTROY_CASE(1),

  /**
   * The EventKind will be returned from process event if a business case is
   * finished
   */
  @PublicAPI
  EVENT_FINISH_CASE(2),

  /**
   * The EventKind will be returned from process event if a business case is
   * destroyed because the business case creator was deleted
   */
  @PublicAPI
  EVENT_CASE_CREATOR_DELETED(3),

  /**
   * The EventKind will be returned from process event if a business case is
   * reseted
   */
  @PublicAPI
  EVENT_RESET_CASE(4),

  /** creates a new case triggered by a signal */
  @PublicAPI
  EVENT_CREATE_CASE_BY_SIGNAL(5),


  /**
   * The EventKind will be returned from process event if the first task in a
   * business case is created.
   */
  @PublicAPI
  EVENT_CREATE_FIRST_TASK_OF_CASE(100),

  /**
   * The EventKind will be returned from process event if a task is created by
   * the task DB.
   */
  @PublicAPI
  EVENT_CREATE_TASK_BY_JOINED_TASKS(101),

  /**
   * The EventKind will be returned from process event if the timeout of a task
   * expired
   */
  @PublicAPI
  EVENT_CREATE_TASK_BY_TIMEOUT(102),

  /**
   * The EventKind will be returned from process event if a task was resumed
   */
  @PublicAPI
  EVENT_RESUME_TASK(103),

  /**
   * The EventKind will be returned from process event if a task was suspended
   */
  @PublicAPI
  EVENT_ROLLBACK_TASK(104),

  /**
   * The EventKind will be returned from process event if a task was done
   */
  @PublicAPI
  EVENT_FINISH_TASK(105),

  /**
   * The EventKind will be returned from process event if the activator of a task was changed due to the end of a timeout.
   */
  @PublicAPI
  EVENT_CHANGE_TASK_ACTIVATOR_BY_TIMEOUT(106),

  /**
   * The EventKind will be returned from process event if the activator of a task was changed.
   * @deprecated Since 13.1, replaced by {@link #EVENT_TASK_RESPONSIBLE_ADDED} and {@link #EVENT_TASK_RESPONSIBLE_DELETED} with the {@link ITaskResponsible#ACTIVATOR} parameter.
   */
  @PublicAPI
  @Deprecated(since = "13.1", forRemoval= true)
  EVENT_CHANGE_TASK_ACTIVATOR(107),

  /**
   * The EventKind will be returned from process event if the priority of a task was changed
   */
  @PublicAPI
  EVENT_CHANGE_TASK_PRIORITY(108),

  /**
   * The EventKind will be returned from process event if a task was destroyed
   */
  @PublicAPI
  EVENT_DESTROY_TASK(109),

  /**
   * The EventKind will be returned from process event if a task was destroyed
   * by timeout
   */
  @PublicAPI
  EVENT_DESTROY_TASK_BY_TIMEOUT(110),

  /**
   * The EventKind will be returned from process event if a task waits for a join event
   */
  @PublicAPI
  EVENT_WAIT_FOR_JOIN_TASK(111),

  /**
   * The EventKind will be returned from process event if a task joins
   */
  @PublicAPI
  EVENT_JOINING_TASK(112),

  /**
   * The EventKind will be returned from process event if a task is finished
   * a join event
   */
  @PublicAPI
  EVENT_JOINED_TASK(113),

  /**
   * The EventKind will be returned from process event if the timer of a delayed
   * task expired
   */
  @PublicAPI
  EVENT_TASK_DELAY_EXPIRED(114),

  /**
   * @deprecated Since 13.1.0, removed. Kept for compatibility reasons. Actual timeouts are propagated with {@link EVENT_CHANGE_TASK_TIMEOUT_TIMESTAMP} with null new timestamp.
   */
  @PublicAPI
  @Deprecated(since= "13.1.0", forRemoval= true)
  EVENT_CHANGE_TASK_TIMEOUT_EXCEPTION_ACTIVATOR(115),

  /*
   * The EventKind will be returned from process event if the task timeout timestamp has been changed to a non-null value.
   */
  @PublicAPI
  EVENT_CHANGE_TASK_TIMEOUT_TIMESTAMP(116),

  /*
   * The EventKind will be returned from process event if the task delay timestamp has been changed.
   */
  @PublicAPI
  EVENT_CHANGE_TASK_DELAY_TIMESTAMP(117),

  /**
   * The EventKind will be returned from process event if a task was parked
   */
  @PublicAPI
  EVENT_PARK_TASK(118),

  /**
   * The EventKind will be returned from process event if a task was unparked
   */
  @PublicAPI
  EVENT_UNPARK_TASK(119),

  /**
   * The EventKind will be returned from process event if a task was redone
   */
  @PublicAPI
  EVENT_REDO_TASK(120),

  /**
   * The EventKind will be returned from process event if the responsible of a task is deleted. So the responsible is checked recently when this event is fired.
   */
  @PublicAPI
  EVENT_TASK_RESPONSIBLE_DELETED(121),

  /**
   * The EventKind will be returned from process event if the responsible was
   * deleted.
   * @deprecated For compatibility reasons this still works but should not be used. Use {@link EVENT_TASK_RESPONSIBLE_DELETED} instead!
   */
  @PublicAPI
  @Deprecated(since= "13.1.0", forRemoval= true)
  EVENT_TASK_ACTIVATOR_DELETED(121),

  /**
   * @deprecated Since 13.1.0, removed. Kept for compatibility reasons. Actual timeouts are propagated with {@link EVENT_CHANGE_TASK_TIMEOUT_TIMESTAMP} with null new timestamp.
   */
  @PublicAPI
  @Deprecated(since= "13.1.0", forRemoval= true)
  EVENT_TASK_TIMEOUT_EXCEPTION_ACTIVATOR_DELETED(122),

  /**
   * The EventKind will be returned from process event if the worker user of a task is deleted
   */
  @PublicAPI
  EVENT_TASK_WORKER_USER_DELETED(123),

  /**
   * The EventKind will be returned from process event if a task fails
   */
  @PublicAPI
  EVENT_FAIL_TASK(124),

  /**
   * The EventKind will be returned from process event if a failed task expires
   */
  @PublicAPI
  EVENT_FAILED_TASK_TIMEOUT_EXPIRED(125),

  /**
   * The EventKind will be returned from process event if a task fails because of an OpenAPI or BPM-Element exception while joining
   */
  @PublicAPI
  EVENT_JOIN_TASK_FAILED(126),

  /**
   * The EventKind will be returned from process event if a failed because of an OpenAPI or BPM-Element exception while joining task expires
   */
  @PublicAPI
  EVENT_JOIN_FAILED_TASK_TIMEOUT_EXPIRED(127),

  /**
   * The EventKind will be returned from process event if a joining task expires
   */
  @PublicAPI
  EVENT_JOINING_TASK_TIMEOUT_EXPIRED(128),


  /**
   * The EventKind will be returned from process event if a task was delegated
   */
  @PublicAPI
  EVENT_TASK_DELEGATED(129),


  /**
   * The EventKind will be returned from process event if an intermediate event timeout expired
   */
  @PublicAPI
  EVENT_CREATE_TASK_BY_INTERMEDIATE_EVENT_TIMEOUT(130),

  /**
   * The EventKind will be returned from process event if an intermediate event was received
   */
  @PublicAPI
  EVENT_INTERMEDIATE_EVENT_RECEIVED(131),

  /**
   * The EventKind will be returned from process event if an intermediate event timeout expired
   */
  @PublicAPI
  EVENT_INTERMEDIATE_EVENT_TIMEOUT_EXPIRED(132),

  /**
   * The EventKind will be returned from process event if an intermediate event was received from proxy table.
   */
  @PublicAPI
  EVENT_INTERMEDIATE_EVENT_ALREADY_RECEIVED(133),

   /**
    * The EventKind will be returned from process event if a task was destroyed because an intermediate timeout happened
    */
  @PublicAPI
  EVENT_DESTROY_TASK_BY_INTERMEDIATE_EVENT_TIMEOUT(134),

   /**
    * The EventKind will be returned from process event if a task was destroyed by a signal
    */
  @PublicAPI
  EVENT_DESTROY_TASK_BY_SIGNAL(135),

  // creates task triggered by signal
  @PublicAPI
  EVENT_CREATE_TASK_BY_SIGNAL(136),

  // create first task of case by signal
  @PublicAPI
  EVENT_CREATE_FIRST_TASK_OF_CASE_BY_SIGNAL(137),

  //event when an finished case has been reopened to restart the process flow (after some new tasks have been appended)
  @PublicAPI
  EVENT_REOPEN_CASE(138),

  // change business stage in case
  @PublicAPI
  EVENT_CHANGE_BUSINESS_CASE_STAGE(139),

  /**
   * The EventKind will be returned from the process event if the case creator was changed.  The old creator is in {@link ITaskEvent.getSecurityMemberBeforeEvent}, the new one in {@link ITaskEvent.getSecurityMemberAfterEvent}
   */
  @PublicAPI
  EVENT_CHANGE_CASE_CREATOR(140),

  /**
   * The EventKind will be returned from the process event if the original task activator was changed. The old original activator is in {@link ITaskEvent.getSecurityMemberBeforeEvent}, the new one in {@link ITaskEvent.getSecurityMemberAfterEvent}
   * @deprecated Since 13.1, replaced by {@link #EVENT_TASK_ORIGINAL_RESPONSIBLE_ADDED} and {@link #EVENT_TASK_ORIGINAL_RESPONSIBLE_DELETED}.
   */
  @PublicAPI
  @Deprecated(since = "13.1", forRemoval= true)
  EVENT_CHANGE_ORIGINAL_TASK_ACTIVATOR(141),

  /**
   * The EventKind will be returned from the process event if the task responsible was changed. The new responsible is in  {@link ITaskEvent#getTaskResponsible} and {@link ITaskEvent#getSecurityMemberAfterEvent()}
   */
  @PublicAPI
  EVENT_TASK_RESPONSIBLE_ADDED(142),

  /**
   * The EventKind will be returned from the process event if the task expiry responsible has been changed. The expiry responsible is returned in {@link ITaskEvent#getTaskExpiryResponsible()}.
   */
  @PublicAPI
  EVENT_TASK_EXPIRY_RESPONSIBLE_ADDED(143),

  /**
   * The EventKind will be returned from the process event if the original responsible of a task has been added. The original responsible is returned in {@link ITaskEvent#getTaskOriginalResponsible()} and ({@link ITaskEvent#getSecurityMemberAfterEvent()}.
   */
  @PublicAPI
  EVENT_TASK_ORIGINAL_RESPONSIBLE_ADDED(144),

  /**
   * The EventKind will be returned from the process event if a task expiry responsible has been deleted due to changing it to another. The old expiry responsible is in {@link ITaskEvent#getSecurityMemberBeforeEvent()} and new in {@link ITaskEvent#getSecurityMemberAfterEvent()}
   */
  @PublicAPI
  EVENT_TASK_EXPIRY_RESPONSIBLE_DELETED(145),

  /**
   * The EventKind will be returned from the process event if a task original responsible has been deleted due to changing it to another. The old original responsible is in {@link ITaskEvent#getSecurityMemberBeforeEvent()} and new in {@link ITaskEvent#getSecurityMemberAfterEvent()}
   */
  @PublicAPI
  EVENT_TASK_ORIGINAL_RESPONSIBLE_DELETED(146);

  /**
   * Code returned by intValue(). Unlike TaskState, this is not unique across constants.
   */
  private final int value;

  /**
   * Codes are not checked for uniqueness here, so a repeated code compiles without error.
   */
  WorkflowEventKind(int _value)
  {
    this.value = _value;
  }

  /**
   * Equal codes do not mean equal constants. Both 121 constants return 121, yet compare unequal
   * with ==.
   */
  public int intValue()
  {
    return value;
  }

  /**
   * Returns null for unused codes such as 6, 99 or 147. Each call scans all constants.
   */
  public static WorkflowEventKind valueOf(int eventType)
  {
    // For 121, findAny may return either of the two constants sharing that code. Code that must
    // cover both should compare intValue() rather than the returned constant.
    return Arrays.stream(values()).filter(kind -> kind.intValue() == eventType).findAny().orElse(null);
  }
}
