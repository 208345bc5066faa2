/*
 * Marks a case DONE within one transaction. It follows the same path as a destroy, but it also
 * stamps an end time and stores the business runtime from start to end. For business cases it adds
 * working time, and for persistent cases it records a finish workflow event, before writing the
 * data and publishing a CaseStateChangingEvent.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.BusinessRuntimeCalculator;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.WorkingTimeCalculator;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;
import ch.veltavan.util.date.Now;

public class DoneOperation {

  private final Case caze;
  private final IPersistentTransaction tx;

  public DoneOperation(Case caze, IPersistentTransaction tx) {
    this.caze = caze;
    this.tx = tx;
  }

  public void done() {
    CaseData data = caze.getAndLockData(tx);
    data = CaseStateSetter.set(data, CaseState.DONE);
    // The end timestamp must be set before the runtime is computed, because compute reads
    // getEndTimestamp from this updated data.
    data = setEndTimestamp(data);
    // The runtime is measured between start and end against the case's business calendar and
    // stored as a number.
    BusinessDuration businessRuntime = BusinessRuntimeCalculator.compute(caze.getBusinessCalendar(), data.getStartTimestamp(), data.getEndTimestamp());
    data = data.setBusinessRuntime(businessRuntime.toNumber());
    data = setWorkingTime(data);
    if (caze.isPersistent(tx)) {
      caze.workflowEvents().create(tx, WorkflowEventKind.EVENT_FINISH_CASE);
    }
    caze.writeData(tx, data);
    EventBus.instance().publish(new CaseStateChangingEvent(caze));
  }

  protected Case getCase() {
    return this.caze;
  }

  private CaseData setWorkingTime(CaseData data) {
    // Only BUSINESS cases receive working time, summed from their sub cases and their tasks in tx.
    if (caze.getKind() == CaseKind.BUSINESS) {
      Duration workingTime = WorkingTimeCalculator.ofSubCases(caze);
      workingTime = workingTime.add(WorkingTimeCalculator.ofTasks(caze, tx));
      return data.setWorkingTime(workingTime.toNumber());
    }
    return data;
  }

  /**
   * This method is protected, so a subclass can supply a different end time, and that value then
   * also drives the business runtime.
   */
  protected CaseData setEndTimestamp(CaseData data) {
    return data.setEndTimestamp(Now.asDate("case.end"));
  }

}
