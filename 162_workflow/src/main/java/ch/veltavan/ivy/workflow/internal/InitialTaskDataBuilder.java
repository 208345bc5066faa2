/*
 * Builds the first persisted record of a new task from the owning case's data and the settings
 * held by a TaskAndCaseBuilder. All three priorities are normal, the category is the root path,
 * and the start and creation timestamps share one instant. The business case id comes from an
 * attached case when the builder supplies one, otherwise from the task's own case.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.util.date.Now;
import ch.veltavan.util.uuid.UUIDFactory;

import java.util.Date;

public class InitialTaskDataBuilder
{
  private final Long taskId;
  private final CaseData caseData;
  private final TaskAndCaseBuilder taskAndCaseBuilder;

  public InitialTaskDataBuilder(CaseData caseData, Long taskId, TaskAndCaseBuilder taskAndCaseBuilder)
  {
    this.caseData = caseData;
    this.taskId = taskId;
    this.taskAndCaseBuilder = taskAndCaseBuilder;
  }

  public TaskData toTaskData()
  {
    TaskState state = taskAndCaseBuilder.getInitialTaskState();
    // One Date object fills two timestamp slots, so both hold exactly the same instant instead of
    // two separate clock reads.
    Date taskStart = Now.asDate("task.start");
    return new TaskData(taskId,
            caseData.getCaseId(),
            UUIDFactory.create(),
            getBusinessCaseId(),
            caseData.getSecuritySystemId(),
            caseData.getApplicationId(),
            caseData.getProcessModelId(),
            taskAndCaseBuilder.getTaskSwitchEventId(),
            null,
            taskAndCaseBuilder.getProcessStart().getTaskStart().getId(),
            null,
            taskAndCaseBuilder.getWorkerSecurityMemberId(),
            taskAndCaseBuilder.getSessionId(), 
            WorkflowPriority.NORMAL,
            null, null, false,
            null, null, null,
            state, state.getBusinessState(),
            taskAndCaseBuilder.getProcessStart().getRequestPath(),
            WorkflowPriority.NORMAL,
            WorkflowPriority.NORMAL,
            taskStart, null, taskStart,
            null, null, null, null,
            0, 1, CategoryPath.ROOT.getRawPath(), false, false);
  }

  private long getBusinessCaseId()
  {
    // If getAttachToBusinessCase yields a case, its id is used. An empty Optional falls back to
    // this task's own case id, so a new case acts as its own business case.
    return taskAndCaseBuilder.getAttachToBusinessCase()
            .map(ICase::getId)
            .orElseGet(() -> caseData.getCaseId());
  }
}
