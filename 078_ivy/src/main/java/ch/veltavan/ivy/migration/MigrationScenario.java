/*
 * Turns a list of candidate tasks into an ordered run for one migration path. Tasks whose canRun
 * rejects the path are dropped, and the rest are sorted so higher priority runs first. Each task
 * is wrapped in a log start/end pair and STARTED, DONE or FAILED events to the client. The first
 * failing task ends the run.
 */
package ch.veltavan.ivy.migration;

import ch.veltavan.ivy.migration.restricted.ScenarioReport;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Graph of {@link MigrationTask} entities for a path.
 * Knows how to run the entire migration and how views it.
 */
public final class MigrationScenario
{
  private final List<MigrationTask> tasks;

  private MigrationScenario(List<MigrationTask> tasks)
  {
    // The list is wrapped so that callers of getTasks cannot change the run order.
    this.tasks = Collections.unmodifiableList(tasks);
  }

  public List<MigrationTask> getTasks()
  {
    return tasks;
  }

  public void run(MigrationEngines engines, MigrationClient client) throws Exception
  {
    for (MigrationTask task : tasks)
    {
      client.event(new MigrationTaskEvent(task, MigrationTaskEvent.TaskState.STARTED));
      try
      {
        client.log().start(task);
        task.run(engines, client);
        client.log().end();
        client.event(new MigrationTaskEvent(task, MigrationTaskEvent.TaskState.DONE));
      }
      catch (Exception ex)
      {
        client.log().end(ex);
        client.event(new MigrationTaskEvent(task, MigrationTaskEvent.TaskState.FAILED));
        // Rethrowing stops the loop, so later tasks never start and get no events.
        throw ex;
      }
    }
  }

  /**
   * Creates a scenario for all tasks that can run
   * 
   * @param migration
   * @param allTasks generator
   * @return scenario
   */
  public static MigrationScenario create(MigrationPath migration, Supplier<List<MigrationTask>> allTasks)
  {
    // A path with equal origin and target versions is not a downgrade and still passes here.
    if (migration.isDowngrade())
    {
      throw new IllegalArgumentException("Downgrade migrations are not supported");
    }
    // Comparing t2 to t1 gives descending order, for example SYSTEMDB 9000, then STANDARD 0, then
    // CONFIG -10000. The stream sort is stable, so tasks of equal priority keep the supplier's
    // order.
    var tasks = allTasks.get().stream()
            .filter(t -> t.canRun(migration))
            .sorted((t1,t2) -> Integer.compare(t2.priority(), t1.priority()))
            .collect(Collectors.toList());
    return new MigrationScenario(tasks);
  }

  @Override
  public String toString()
  {
    return new ScenarioReport(this, ScenarioReport.Mode.SHORT).create();
  }
}
