/*
 * Finishes a case within a caller's transaction: it takes the case data under lock, sets state
 * DONE and the end timestamp, then stores the business runtime and, for business cases, the
 * working time. A finish workflow event is recorded only for persistent cases, then the data is
 * written and a state-changing event is published. The end timestamp and the case getter are
 * protected, so subclasses can change how the end time is taken.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.bus.IEventBus;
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

public class DoneOperation
{
  private final Case caze;
  private final IPersistentTransaction tx;

  public DoneOperation(Case caze, IPersistentTransaction tx)
  {
    this.caze = caze;
    this.tx = tx;
  }

  public void done()
  {
    CaseData data = caze.getAndLockData(tx);
    data = CaseStateSetter.set(data, CaseState.DONE);
    data = setEndTimestamp(data);
    // Must follow setEndTimestamp, because the runtime is measured between the start and the end
    // timestamp read from the updated data, using the case's business calendar.
    BusinessDuration businessRuntime = BusinessRuntimeCalculator.compute(caze.getBusinessCalendar(), data.getStartTimestamp(), data.getEndTimestamp());
    data = data.setBusinessRuntime(businessRuntime.toNumber());
    data = setWorkingTime(data);
    if (caze.isPersistent(tx))
    {
      caze.workflowEvents().create(tx, WorkflowEventKind.EVENT_FINISH_CASE);
    }
    caze.writeData(tx, data);
    IEventBus.getInstance().publish(new CaseStateChangingEvent(caze));
  }

	protected Case getCase()
	{
		return caze;
	}

  private CaseData setWorkingTime(CaseData data)
  {
    // Business cases add the working time of their sub-cases to that of their tasks; other kinds
    // are returned unchanged.
    if (caze.getKind() == CaseKind.BUSINESS)
    {
      Duration workingTime = WorkingTimeCalculator.ofSubCases(caze);
      workingTime = workingTime.add(WorkingTimeCalculator.ofTasks(caze, tx));
      return data.setWorkingTime(workingTime.toNumber());
    }
    return data;
  }

	protected CaseData setEndTimestamp(CaseData data)
	{
		return data.setEndTimestamp(Now.asDate("case.end"));
	}

}
