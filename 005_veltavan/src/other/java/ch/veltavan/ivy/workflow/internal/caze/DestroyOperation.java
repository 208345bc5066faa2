/*
 * Moves a case to DESTROYED within one transaction. It locks and reads the case data, sets the
 * state, adds working time for business cases and records a destroy workflow event for persistent
 * cases. It then writes the data back and publishes a CaseStateChangingEvent.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.WorkingTimeCalculator;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;

public class DestroyOperation {

  private final Case caze;
  private final IPersistentTransaction tx;

  public DestroyOperation(Case caze, IPersistentTransaction tx) {
    this.caze = caze;
    this.tx = tx;
  }

  public void destroy() {
    // Each setter returns a CaseData that is reassigned, so the updated value is what writeData
    // receives.
    CaseData data = caze.getAndLockData(tx);
    data = CaseStateSetter.set(data, CaseState.DESTROYED);
    data = setWorkingTime(data);
    if (caze.isPersistent(tx)) {
      caze.workflowEvents().create(tx, WorkflowEventKind.EVENT_DESTROY_CASE);
    }
    caze.writeData(tx, data);
    // The event is published only after writeData has been called in tx.
    EventBus.instance().publish(new CaseStateChangingEvent(caze));
  }

  private CaseData setWorkingTime(CaseData data) {
    // Only BUSINESS cases get a working time, which is the sum of their sub cases' and tasks'
    // working times; other kinds keep their data unchanged.
    if (caze.getKind() == CaseKind.BUSINESS) {
      Duration workingTime = WorkingTimeCalculator.ofSubCases(caze);
      workingTime = workingTime.add(WorkingTimeCalculator.ofTasks(caze, tx));
      return data.setWorkingTime(workingTime.toNumber());
    }
    return data;
  }

}
