/*
 * Describes one step of a migration for the MigrationClient. The factories fix which fields are
 * set: STARTED, DONE and FAILED carry only the task, PROGRESS carries the task and a message, and
 * FINISHED carries the summary with no task.
 */
package ch.veltavan.ivy.engine.migration;

public record MigrationEvent(MigrationEvent.EventState state, MigrationTask task, String message)
{
  public enum EventState
  {
    STARTED, PROGRESS, DONE, FAILED, FINISHED;
  }

  public static MigrationEvent started(MigrationTask task)
  {
    return new MigrationEvent(EventState.STARTED, task, null);
  }

  public static MigrationEvent progress(MigrationTask task, String message)
  {
    return new MigrationEvent(EventState.PROGRESS, task, message);
  }

  public static MigrationEvent done(MigrationTask task)
  {
    return new MigrationEvent(EventState.DONE, task, null);
  }

  public static MigrationEvent failed(MigrationTask task)
  {
    return new MigrationEvent(EventState.FAILED, task, null);
  }

  public static MigrationEvent finished(String summary)
  {
    return new MigrationEvent(EventState.FINISHED, null, summary);
  }
}
