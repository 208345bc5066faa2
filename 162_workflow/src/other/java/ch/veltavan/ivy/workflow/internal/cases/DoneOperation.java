/*
 * Marks a case as finished inside the caller's transaction. done() locks and loads the case data,
 * sets the state to DONE and stamps the end time. It derives the business runtime from the case's
 * business calendar and, for business cases, a working time summed over sub cases and tasks. A
 * finish-case workflow event is recorded only when the case is already persistent; then the data
 * is written back and a state-changing event is published on the event bus.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.cases.businesscase.BusinessRuntimeCalculator;
import ch.veltavan.ivy.workflow.internal.cases.businesscase.WorkingTimeCalculator;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;

import java.util.Date;

public class DoneOperation
{
  private final Case caze;
  private final IPersistentTransaction transaction;

  public DoneOperation(Case caze, IPersistentTransaction transaction)
  {
    this.caze = caze;
    this.transaction = transaction;
  }

  public void done()
  {
    // The data is locked, not just read, because it is modified and written back in this same
    // transaction.
    CaseData data = (CaseData) caze.getAndLockData(transaction);
    data = data.setState(CaseState.DONE);
    data = setEndTimestamp(data);
    // Runtime spans the start and the end timestamp just set, so setEndTimestamp must run before
    // this line.
    BusinessDuration businessRuntime = BusinessRuntimeCalculator.compute(caze.getBusinessCalendar(), data.getStartTimestamp(), data.getEndTimestamp());
    data = data.setBusinessRuntime(businessRuntime.toNumber());
    data = setWorkingTime(data);
    if (caze.isPersistent(transaction)) {
      caze.workflowEvents().create(transaction, WorkflowEventKind.EVENT_FINISH_CASE);
    }
    caze.writeData(transaction, data);

    IEventBus.getInstance().publish(new CaseStateChangingEvent(caze));
  }

  protected Case getCase() {
    return caze;
  }

  private CaseData setWorkingTime(CaseData data) {
    if (caze.getKind() == CaseKind.BUSINESS) {
      Duration workingTime = WorkingTimeCalculator.ofSubCases(caze);
      workingTime = workingTime.add(WorkingTimeCalculator.ofTasks(caze, transaction));
      return data.setWorkingTime(workingTime.toNumber());
    }
    return data;
  }

  /**
   * Protected so a subclass can supply another end time; by default it is the current clock time.
   */
  protected CaseData setEndTimestamp(CaseData data) {
    return data.setEndTimestamp(new Date());
  }
}
