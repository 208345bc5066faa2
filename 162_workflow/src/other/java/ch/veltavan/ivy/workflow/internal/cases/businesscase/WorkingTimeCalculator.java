package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.cases.Case;

import java.util.Objects;

/**
 * Sums the working times of a case's own tasks or of all its sub cases. Entries without a working
 * time are skipped.
 */
public class WorkingTimeCalculator
{
  // use UNINITIALIZED_DURATION as start for reduce function to distinguish between "NOT set" vs. "0"
  private static final Duration ZERO = Duration.UNINITIALIZED_DURATION;

  private WorkingTimeCalculator() {}

  public static Duration ofTasks(Case caze, IPersistentTransaction transaction)
  {
    // When there are no tasks, or none of them has a working time, the result is the start value
    // ZERO itself, not a zero duration.
    return caze.tasks().own(transaction).stream()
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
