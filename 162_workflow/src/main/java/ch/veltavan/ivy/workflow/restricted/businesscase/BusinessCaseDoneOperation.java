/*
 * Finishes a business case, but refuses while any sub case or any of the case's own tasks is still
 * active. For cases that are not of kind INITIAL, the end timestamp is the latest end time found
 * among the case's own tasks and all its sub cases, not the moment of finishing.
 */
package ch.veltavan.ivy.workflow.restricted.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;
import ch.veltavan.ivy.workflow.internal.caze.DoneOperation;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Stream;

public class BusinessCaseDoneOperation extends DoneOperation
{
  public BusinessCaseDoneOperation(IBusinessCase bizCase, IPersistentTransaction tx)
  {
    super((Case)bizCase, tx);
  }

  @Override
  public void done()
  {
    // The check runs before `super.done()`, so a refused case is left unchanged.
    if (hasActiveChildren(getCase()))
    {
      throw new IllegalStateException("Only business cases with no active tasks or sub cases can be finished");
    }
    super.done();
  }

  public static boolean hasActiveChildren(Case caze)
  {
    // True as soon as either collection is non-empty.
    if (caze.subCases().getActive().isEmpty() && caze.tasks().ownActive().isEmpty())
    {
      return false;
    }
    return true;
  }

  @Override
  protected CaseData setEndTimestamp(CaseData data)
  {
    var caze = getCase();
    if (caze.getKind() == CaseKind.INITIAL)
    {
      return super.setEndTimestamp(data);
    }

    var taskEndDate = caze.tasks().own().stream().map(ITask::getEndTimestamp);
    var caseEndDate = caze.subCases().getAll().stream().map(ICase::getEndTimestamp);
    // Null end times of unfinished items are dropped and the rest are sorted newest first; tasks
    // ending at 10:00 and 12:00 plus an open sub case give 12:00.
    var optEndDate = Stream.concat(taskEndDate, caseEndDate)
            .filter(Objects::nonNull)
            .sorted(Collections.reverseOrder())
            .findFirst();
    // If no task or sub case has an end time, the current time is used.
    var endDate = optEndDate.orElseGet(Date::new);
    return data.setEndTimestamp(endDate);
  }
}
