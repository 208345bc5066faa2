/*
 * Builds the TaskData for the first task of a newly started case from the case data and the
 * TaskAndCaseBuilder. The task may take a preset id and gets its state from the builder. It starts
 * assigned to the builder's worker security member and session, with normal priority and the root
 * category.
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

public class InitialTaskDataBuilder {

  private final Long taskId;

  private final CaseData caseData;

  private final TaskAndCaseBuilder taskAndCaseBuilder;

  public InitialTaskDataBuilder(CaseData caseData, Long taskId, TaskAndCaseBuilder taskAndCaseBuilder) {
    this.caseData = caseData;
    this.taskId = taskId;
    this.taskAndCaseBuilder = taskAndCaseBuilder;
  }

  /**
   * No expiry, delay timestamp or business calendar is set. The delay in milliseconds is 0 while
   * the delay count passed is 1, and the single start date fills both timestamp arguments.
   */
  public TaskData toTaskData() {
    var state = taskAndCaseBuilder.getInitialTaskState();
    Date start = Now.asDate("task.start");

    return new TaskData(taskId,
      caseData.getCaseId(),
      UUIDFactory.create(),
      getBusinessCaseId(),
      caseData.getSecuritySystemId(),
      caseData.getApplicationId(),
      taskAndCaseBuilder.getTaskSwitchEventId(), // Creator - SwitchEvent
      null, // creatorTaskId
      taskAndCaseBuilder.getProcessStart().getTaskStart().getId(),
      null,
      taskAndCaseBuilder.getWorkerSecurityMemberId(),
      taskAndCaseBuilder.getSessionId(), // workerSession
      WorkflowPriority.NORMAL,
      null, // outage timestamp
      null,
      false, // needs compensation
      null, // compensation kickof intermed event
      null, // compensation last execute intermed event
      null, // composite task id
      state,
      state.getBusinessState(),
      taskAndCaseBuilder.getProcessStart().getRequestPath(),
      WorkflowPriority.NORMAL, // originalPrio == priority
      WorkflowPriority.NORMAL,
      start,
      null, // endTimestamp
      start,
      null, // businessCaldendarName
      null, // expTimestamp
      null, // expStartEl
      null, // expPrio
      0, // delayedInMillis
      1, // delayCount
      CategoryPath.ROOT.getRawPath(), // categoryPath
      false, // own case isSharedCase
      false); // isBatchTask
  }

  /**
   * A case attached to an existing business case takes that case's id. Otherwise the new case is
   * its own business case and uses its own case id.
   */
  private long getBusinessCaseId() {
    return taskAndCaseBuilder.getAttachToBusinessCase()
        .map(ICase::getId)
        .orElseGet(caseData::getCaseId);
  }
}
