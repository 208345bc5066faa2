package ch.veltavan.ivy.migration;

/**
 * Message telling that the state of a {@link MigrationTask} changed.
 * Sent to a {@link MigrationClient} implementation; the {@link TaskState} tells
 * whether the task started, is done or failed.
 */
public final class MigrationTaskEvent implements MigrationClient.MigrationEvent
{
  private final MigrationTask task;
  private final TaskState state;

  /**
   * Current state of the {@link MigrationTask}
   */
  public static enum TaskState
  {
    STARTED, DONE, FAILED
  }

  /**
   * @param task
   * @param state
   */
  public MigrationTaskEvent(MigrationTask task, TaskState state)
  {
    // No null checks here. MigrationScenario always passes the running task and one of the three
    // states.
    this.task = task;
    this.state = state;
  }

  public MigrationTask getTask()
  {
    return this.task;
  }

  public TaskState getState()
  {
    return this.state;
  }

}
