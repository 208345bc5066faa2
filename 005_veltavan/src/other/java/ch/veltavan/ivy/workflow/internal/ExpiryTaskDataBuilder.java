/*
 * Builds the TaskData for a task created when an earlier task or an intermediate event times out.
 * The new task starts SUSPENDED in the given case. It takes its priority, business calendar,
 * category and switch event from the expired task, and its start request path from the given task
 * start. Before calling toTaskData, callers choose where the task came from with withExpiredTask
 * or withTimeoutedIntermediateEvent. Both methods return the builder, so the calls can be chained.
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

public class ExpiryTaskDataBuilder {

  private final ICase caze;
  private final ITaskStart taskStart;
  private final Task expiredTask;
  /**
   * Set only through withTimeoutedIntermediateEvent. Null means the task was not created by an
   * intermediate event timing out.
   */
  private IntermediateEvent timeoutedIntermediateEvent;
  private boolean isExpiredTask;
  private final CaseData caseData;

  public ExpiryTaskDataBuilder(Case caze, CaseData caseData, Task expiredTask, TaskStart taskStart) {
    this.caze = caze;
    this.caseData = caseData;
    this.expiredTask = expiredTask;
    this.taskStart = taskStart;
  }

  public TaskData toTaskData() {
    // Setting both origins is rejected. Setting neither passes the check and leaves both creator
    // ids unset on the result.
    if (isExpiredTask && timeoutedIntermediateEvent != null) {
      throw new IllegalStateException(
              "Either withExpiredTask or withIntermediateEvent must be defined. Not both.");
    }
    var data = createDefaultData();
    if (isExpiredTask) {
      data = data.setExpiredCreatorTaskId(expiredTask.getId());
    }
    if (timeoutedIntermediateEvent != null) {
      data = data.setTimeoutedCreatorIntrmdtEventId(timeoutedIntermediateEvent.getId());
    }
    return data;
  }

  /**
   * The new task has no id yet and no expiry, delay or compensation. The expired task's expiry
   * priority fills every priority argument. The single start date fills both timestamp arguments,
   * so they are equal.
   */
  private TaskData createDefaultData() {
    var state = TaskState.SUSPENDED;
    Date start = Now.asDate("task.start");
    return new TaskData(null,
            caseData.getCaseId(),
            UUIDFactory.create(),
            caze.getBusinessCase().getId(),
            caseData.getSecuritySystemId(),
            caseData.getApplicationId(),
            expiredTask.getStartSwitchEvent().getId(),
            null, // creatorId
            taskStart.getId(),
            null,
            null,
            null,
            expiredTask.getExpiryPriority(),
            null, // outage timestamp
            null,
            false, // needs compensation
            null, // compensation kickof intermed event
            null, // compensation last execute intermed event
            null, // composite task id
            state,
            state.getBusinessState(),
            taskStart.getStartRequestPath(),
            expiredTask.getExpiryPriority(), // originalPrio == priority
            expiredTask.getExpiryPriority(),
            start,
            null, // endTimestamp
            start,
            expiredTask.getData().getBusinessCalendar(), // businessCaldendarName
            null, // expTimestamp
            null, // expStartEl
            null, // expPrio
            0, // delayedInMillis
            0, // delayCount
            expiredTask.getCategoryPath(),
            false, // own case isSharedCase
            false); // isBatchTask
  }

  public ExpiryTaskDataBuilder withTimeoutedIntermediateEvent(IntermediateEvent timeoutedIntermediateEvent) {
    this.timeoutedIntermediateEvent = timeoutedIntermediateEvent;
    return this;
  }

  public ExpiryTaskDataBuilder withExpiredTask() {
    this.isExpiredTask = true;
    return this;
  }

}
