/*
 * Turns a scenario's task list into one text block for logging. Each task is shown by its class
 * name, and in FULL_NEWLINE mode its description is added.
 */
package ch.veltavan.ivy.migration.restricted;

import ch.veltavan.ivy.migration.MigrationScenario;
import ch.veltavan.ivy.migration.MigrationTask;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Prepare a log output for a scenario
 *
 */
public class ScenarioReport
{
  private final MigrationScenario scenario;
  private final Mode mode;

  /**
   * if a report should be short or more verbose
   */
  public enum Mode
  {
    SHORT, FULL_NEWLINE
  }

  public ScenarioReport(MigrationScenario scenario, Mode mode)
  {
    this.scenario = scenario;
    this.mode = mode;
  }

  public String create()
  {
    return listify(scenario.getTasks());
  }

  private String listify(List<MigrationTask> tasks)
  {
    StringBuilder text = new StringBuilder();
    text.append("tasks=");
    // Example: two tasks A and B in SHORT mode give "tasks={", then "  A," and "  B" on their own
    // lines, then "}".
    text.append(tasks.stream()
            .map(this::report)
            .collect(Collectors.joining(",\n  ", "{\n  ", "\n}")));
    return text.toString();
  }

  private String report(MigrationTask task)
  {
    // Any mode other than SHORT produces the bracketed name plus the description.
    if (this.mode == Mode.SHORT)
    {
      return task.getClass().getSimpleName();
    }
    return "["+task.getClass().getSimpleName() + "] " + task.getDescription();
  }

}
