/*
 * Sums working times either over a case's own tasks within a transaction or over all its sub
 * cases. In both sums, entries without a working time are skipped.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.caze.Case;

import java.util.Objects;

public class WorkingTimeCalculator
{
  /**
   * Start value of both reductions; with no tasks or sub cases, or only null working times, it is
   * returned unchanged.
   */
  private static final Duration ZERO = Duration.UNINITIALIZED_DURATION;

  private WorkingTimeCalculator()
  {
  }

  public static Duration ofTasks(Case caze, IPersistentTransaction tx)
  {
    return caze.tasks().own(tx).stream()
        .map(ITask::getWorkingTime)
        .filter(Objects::nonNull)
        .reduce(ZERO, Duration::add);
  }

  public static Duration ofSubCases(Case caze)
  {
    return caze.subCases().getAll().stream()
        .map(ICase::getWorkingTime)
        .filter(Objects::nonNull)
        .reduce(ZERO, Duration::add);
  }
}
