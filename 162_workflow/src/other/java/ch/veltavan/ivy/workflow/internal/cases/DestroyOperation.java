/*
 * Moves a case to DESTROYED inside a given transaction. It locks and reads the case data, sets the
 * state and, for business cases, the working time. It then writes the data back and publishes a
 * state-changing event on the event bus.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.cases.businesscase.WorkingTimeCalculator;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;

public class DestroyOperation
{
  private final Case caze;
  private final IPersistentTransaction transaction;

  public DestroyOperation(Case caze, IPersistentTransaction transaction)
  {
    this.caze = caze;
    this.transaction = transaction;
  }

  public void destroy()
  {
    CaseData data = caze.getAndLockData(transaction);
    data = data.setState(CaseState.DESTROYED);
    data = setWorkingTime(data);
    // The destroy workflow event is recorded only for cases that are already persistent in this
    // transaction.
    if (caze.isPersistent(transaction))
    {
      caze.workflowEvents().create(transaction, WorkflowEventKind.EVENT_DESTROY_CASE);
    }
    caze.writeData(transaction, data);
    IEventBus.getInstance().publish(new CaseStateChangingEvent(caze));
  }

  /**
   * Only BUSINESS cases get a working time, computed as the sum of their sub cases' duration and
   * their tasks' duration. Other kinds are returned unchanged.
   */
  private CaseData setWorkingTime(CaseData data)
  {
    if (caze.getKind() != CaseKind.BUSINESS)
    {
      return data;
    }
    
    Duration workingTime = WorkingTimeCalculator.ofSubCases(caze);
    workingTime = workingTime.add(WorkingTimeCalculator.ofTasks(caze, transaction));
    return data.setWorkingTime(workingTime.toNumber());
  }
}
