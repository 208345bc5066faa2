/*
 * Marks a case as destroyed within a caller's transaction: it takes the case data under lock, sets
 * state DESTROYED, adds the working time for business cases, records a destroy workflow event only
 * when the case is persistent, writes the data back and publishes a state-changing event.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.WorkingTimeCalculator;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;

public class DestroyOperation
{

  private final Case caze;
  private final IPersistentTransaction tx;

  public DestroyOperation(Case caze, IPersistentTransaction tx)
  {
    this.caze = caze;
    this.tx = tx;
  }

  public void destroy()
  {
    CaseData data = caze.getAndLockData(tx);
    data = CaseStateSetter.set(data, CaseState.DESTROYED);
    data = setWorkingTime(data);

    if (caze.isPersistent(tx))
    {
      caze.workflowEvents().create(tx, WorkflowEventKind.EVENT_DESTROY_CASE);
    }

    caze.writeData(tx, data);
    IEventBus.getInstance().publish(new CaseStateChangingEvent(caze));
  }

  private CaseData setWorkingTime(CaseData data)
  {
    // Only business cases get a working time: the sum of their sub-cases' working time and that of
    // their own tasks; other kinds keep the data unchanged.
    if (caze.getKind() == CaseKind.BUSINESS)
    {
      Duration workingTime = WorkingTimeCalculator.ofSubCases(caze);
      workingTime = workingTime.add(WorkingTimeCalculator.ofTasks(caze, tx));
      return data.setWorkingTime(workingTime.toNumber());
    }
    return data;
  }

}
