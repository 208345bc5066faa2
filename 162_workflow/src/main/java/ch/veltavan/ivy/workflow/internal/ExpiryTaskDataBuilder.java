/*
 * Assembles the TaskData for a task created when a task or an intermediate event times out. The
 * data reuses the case data and the expired task's start switch event, expiry priority, business
 * calendar and category path, in state SUSPENDED. Callers choose the origin with withExpiredTask
 * or withTimeoutedIntermediateEvent before toTaskData. Choosing both makes toTaskData throw;
 * choosing neither yields data with no creator link.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.util.date.Now;
import ch.veltavan.util.uuid.UUIDFactory;

import java.util.Date;

public class ExpiryTaskDataBuilder
{
  private final ICase caze;
  private final ITaskStart taskStart;
  private final Task expiredTask;
  private IntermediateEvent timeoutedIntermediateEvent;
  private boolean isExpiredTask;
  private final CaseData caseData;

  public ExpiryTaskDataBuilder(Case caze, CaseData caseData, Task expiredTask, TaskStart taskStart)
  {
    this.caze = caze;
    this.caseData = caseData;
    this.expiredTask = expiredTask;
    this.taskStart = taskStart;
  }

  public TaskData toTaskData()
  {
    if (isExpiredTask && timeoutedIntermediateEvent != null)
    {
      throw new IllegalStateException("Either withExpiredTask or withIntermediateEvent must be defined. Not both.");
    }
    TaskData data = createDefaultData();
    if (isExpiredTask)
    {
      // Each setter's result is reassigned to data, so the returned object carries the creator
      // link.
      data = data.setExpiredCreatorTaskId(expiredTask.getId());
    }
    if (timeoutedIntermediateEvent != null)
    {
      data = data.setTimeoutedCreatorIntrmdtEventId(timeoutedIntermediateEvent.getId());
    }
    return data;
  }

  private TaskData createDefaultData()
  {
    TaskState state = TaskState.SUSPENDED;
    Date start = Now.asDate("task.start");
    // expiredTask is read even when the intermediate-event origin is chosen, so it must not be
    // null. Its expiry priority is passed in three argument positions, and the same start date in
    // two.
    return new TaskData(null,
            caseData.getCaseId(),
            UUIDFactory.create(),
            caze.getBusinessCase().getId(),
            caseData.getSecuritySystemId(),
            caseData.getApplicationId(),
            caseData.getProcessModelId(),
            expiredTask.getStartSwitchEvent().getId(),
            null,
            taskStart.getId(),
            null,
            null,
            null,
            expiredTask.getExpiryPriority(),
            null,
            null,
            false,
            null,
            null,
            null,
            state,
            state.getBusinessState(),
            taskStart.getStartRequestPath(),
            expiredTask.getExpiryPriority(),
            expiredTask.getExpiryPriority(),
            start,
            null,
            start,
            expiredTask.getData().getBusinessCalendar(),
            null,
            null,
            null,
            0, 0,
            expiredTask.getCategoryPath(),
            false,
            false);
  }

  public ExpiryTaskDataBuilder withTimeoutedIntermediateEvent(IntermediateEvent timeoutedIntermediateEvent)
  {
    this.timeoutedIntermediateEvent = timeoutedIntermediateEvent;
    return this;
  }

  public ExpiryTaskDataBuilder withExpiredTask()
  {
    this.isExpiredTask = true;
    return this;
  }
}
