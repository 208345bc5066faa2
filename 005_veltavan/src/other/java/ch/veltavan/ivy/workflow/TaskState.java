package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

import java.util.EnumSet;

/** States of a task during its life-cycle.
 */
@PublicAPI
public enum TaskState implements IPersistentEnumeration {

  /** Runtime state of a running task. */
  @PublicAPI
  CREATED(0, TaskBusinessState.IN_PROGRESS),

  /** Runtime state of a task waiting for its sub task(s) to finish their execution. */
  @PublicAPI
  READY_FOR_JOIN(1, TaskBusinessState.DONE),

  /** Runtime state of a task that is about to awake joining sub task(s). */
  @PublicAPI
  JOINING(2, TaskBusinessState.DONE),

  /** State of a task that is delayed to the specified expiry. */
  @PublicAPI
  DELAYED(3, TaskBusinessState.DELAYED),

  /** State of a task having been suspended until further processing once again will take place. */
  @PublicAPI
  SUSPENDED(4, TaskBusinessState.OPEN),

  /** State of a task that has been suspended before and is woken up once again. */
  @PublicAPI
  RESUMED(5, TaskBusinessState.IN_PROGRESS),

  /** State of a task having canceled or finished its execution. */
  @PublicAPI
  DONE(6, TaskBusinessState.DONE),

  /**
   * State of a task having been destroyed for some administrative reason like the termination of its corresponding
   * case's execution.
   */
  @PublicAPI
  DESTROYED(7, TaskBusinessState.DESTROYED),

  /** State of a task having to be parked for some later processing. */
  @PublicAPI
  PARKED(8, TaskBusinessState.OPEN),

  /**
   * State of a task having to wait for a separately launched sub process to return.
   * @deprecated This >Waiting for subprocess< state in case of a sub process call is no longer used.
   */
  @PublicAPI
  @Deprecated(since="9.1", forRemoval=true)
  UNASSIGNED(9, null),

  /** State of a task having failed to Join for some reason. */
  @PublicAPI
  FAILED(10, TaskBusinessState.ERROR),

  /** State of a task having failed to though temporary. Joining state can be retried. */
  @PublicAPI
  JOIN_FAILED(11, TaskBusinessState.ERROR),

  /**
   * State of a task having stopped it's execution and waiting on an intermediate task
   *
   */
  @PublicAPI
  WAITING_FOR_INTERMEDIATE_EVENT(12, TaskBusinessState.OPEN),

  /** State of a zombie Task having some inconsistent data.
   *
   * @deprecated No longer used.  */
  @PublicAPI
  @Deprecated(since="11.1", forRemoval=true)
  ZOMBIE(-1, null);

  /** Set of task states when a task will be executed. */
  public final static EnumSet<TaskState> WORKING_STATES = EnumSet.of(CREATED, RESUMED);

  /** Set of task states when a task will be executed or is suspended. */
  public final static EnumSet<TaskState> WORKING_OR_SUSPENDED_STATES = EnumSet.of(SUSPENDED, WORKING_STATES.toArray(i -> new TaskState[i]));

  /** Set of those task states where a task is definitely ended. */
  public final static EnumSet<TaskState> END_STATES = EnumSet.of(DONE, DESTROYED);

  /**
   * This value is persisted, so existing numbers must stay stable when states are added.
   */
  private final int value;
  /**
   * This is null for UNASSIGNED and ZOMBIE, so getBusinessState can return null.
   */
  private final TaskBusinessState businessState;

  private TaskState(int _value, TaskBusinessState businessState) {
    value = _value;
    this.businessState = businessState;
  }

  @PublicAPI
  public TaskBusinessState getBusinessState()
  {
    return businessState;
  }

  /**
   * Every state except DONE and DESTROYED counts as active, including FAILED, JOIN_FAILED, ZOMBIE
   * and UNASSIGNED.
   */
  public boolean isActive() {
    return !END_STATES.contains(this);
  }

  @Override
  public int intValue() {
    return value;
  }

  /**
   * Get the TaskState for the specified integer value.
   * @param state the integer value to lookup for valid enumeration.
   * @return TaskState for the specified integer value or <null>null</null> if the value isn't in the range of the enum order.
   */
  public static TaskState valueOf(int state) {
    // The codes are not ordinals, since ZOMBIE is -1, so this searches linearly. Unknown codes
    // such as 13 give null.
    for (TaskState task : values()) {
      if (task.intValue() == state)
      {
        return task;
      }
    }
    return null;
  }
}
