package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

import java.util.EnumSet;

/**
 * <p>
 * The task state determines the current marking of a task in the task life-cycle. In most cases the task state also
 * reflects the outcome of the last {@link ITaskResult} (i.e. a {@link ITask} of state {@link TaskState#DONE DONE} will
 * have a {@link ITaskResult#isSuccess() successful} result).
 * </p>
 * <p>
 * The {@link IWorkflowManager workflow manager} can be used to change the {@link ITask task} to an arbitrary state as
 * long as the new state does not contradict the expected workflow flow logic etc. For example changing a task state
 * from {@link TaskState#CREATED CREATED} to {@link TaskState#SUSPENDED SUSPENDED} might result in inconsistent task
 * data and trigger Ivy state machine exceptions!
 * </p>
 */
@PublicAPI
public enum TaskState implements IPersistentEnumeration
{
  /**
   * The task is created and can be worked with.
   */
  @PublicAPI
  CREATED(0, TaskBusinessState.IN_PROGRESS),

  /**
   * The task is ready to be joined.
   */
  @PublicAPI
  READY_FOR_JOIN(1, TaskBusinessState.DONE),

  /**
   * The task is currently joining or {@link IWorkflowManager#advanceTaskStateToJoinTasks(ITask) ready to be joined}.
   */
  @PublicAPI
  JOINING(2, TaskBusinessState.DONE),

  /**
   * The task is {@link IWorkflowManager#delayTask(ITask, java.util.Date) delayed} until a future
   * {@link ITaskDefinition#getDelay()} and can only be worked with when it is {@link #RESUMED}.
   */
  @PublicAPI
  DELAYED(3, TaskBusinessState.DELAYED),

  /**
   * The task has been {@link ITaskService#suspendTask(ITask) suspended} to the suspend user.
   */
  @PublicAPI
  SUSPENDED(4, TaskBusinessState.OPEN),

  /**
   * The task has been {@link ITaskService#resumeTask(ITask, String) resumed} by some user.
   */
  @PublicAPI
  RESUMED(5, TaskBusinessState.IN_PROGRESS),

  /**
   * The task is {@link ITaskService#done(ITask) done}.
   */
  @PublicAPI
  DONE(6, TaskBusinessState.DONE),

  /**
   * The task is destroyed by some failure or expired timeout activity. You cannot work with destroyed tasks.
   */
  @PublicAPI
  DESTROYED(7, TaskBusinessState.DESTROYED),

  /**
   * The task was parked by a system user.
   */
  @PublicAPI
  PARKED(8, TaskBusinessState.OPEN),

  /**
   * The task has been retracted by a user and is now in the queue to be claimed by other user.
   * @deprecated as of 9.1 we do not retract a task anymore
   */
  @PublicAPI
  @Deprecated(forRemoval = true, since = "9.1")
  UNASSIGNED(9, null),

  /**
   * A task finished with at least one error event element.
   */
  @PublicAPI
  FAILED(10, TaskBusinessState.ERROR),

  /**
   * An exception occurred while joining tasks and the task is returned to the worklist.
   */
  @PublicAPI
  JOIN_FAILED(11, TaskBusinessState.ERROR),

  /**
   * A task finished by reaching an intermediate event and now waits for the event to take place.
   */
  @PublicAPI
  WAITING_FOR_INTERMEDIATE_EVENT(12, TaskBusinessState.OPEN),

  /**
   * Internal state used for tasks in easy web apps.
   * @deprecated Zombie is in fact no state
   */
  @PublicAPI
  @Deprecated(since = "11.1", forRemoval = true) ZOMBIE(-1, null);

  /**
   * Must be declared before WORKING_OR_SUSPENDED_STATES, which reads it during static
   * initialization; moved below it, this field would still be null there.
   */
  public final static EnumSet<TaskState> WORKING_STATES = EnumSet.of(CREATED, RESUMED);
  /**
   * EnumSet.of(first, rest...) takes varargs, so WORKING_STATES is turned into an array. Result:
   * SUSPENDED, CREATED, RESUMED.
   */
  public final static EnumSet<TaskState> WORKING_OR_SUSPENDED_STATES = EnumSet.of(SUSPENDED, WORKING_STATES.toArray(TaskState[]::new));
  /**
   * The only states isActive() treats as finished.
   */
  public final static EnumSet<TaskState> END_STATES = EnumSet.of(DONE, DESTROYED);
  /**
   * Integer code returned by intValue() and matched by valueOf(int). Codes must stay unique, and
   * existing codes must not be renumbered. ZOMBIE uses -1.
   */
  private final int value;
  /**
   * Null for UNASSIGNED and ZOMBIE.
   */
  private final TaskBusinessState businessState;

  private TaskState(int value, TaskBusinessState businessState)
  {
    this.value = value;
    this.businessState = businessState;
  }
  /**
   * Returns null for UNASSIGNED and ZOMBIE, so callers must handle a missing business state.
   */
  @PublicAPI
  public TaskBusinessState getBusinessState()
  {
    return businessState;
  }

  /**
   * True for every state except DONE and DESTROYED. This includes FAILED, JOIN_FAILED, DELAYED and
   * ZOMBIE.
   */
  public boolean isActive()
  {
    return !END_STATES.contains(this);
  }

  @Override
  public int intValue()
  {
    return value;
  }

  /**
   * Linear scan over all constants. Example: 6 gives DONE, -1 gives ZOMBIE, and 13 gives null.
   * This is an overload by int; the String form is the implicit Enum.valueOf.
   */
  public static TaskState valueOf(int i)
  {
    for (TaskState item : values())
    {
      if (item.intValue() == i)
      {
        return item;
      }
    }
    // Reached for any code that no constant uses.
    return null;
  }
}
