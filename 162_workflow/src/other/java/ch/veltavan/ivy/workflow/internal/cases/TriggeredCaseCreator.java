/*
 * Creates a new case started by an existing task, plus that case's first task, inside one
 * transaction. create persists the triggering task if needed and builds the case data, optionally
 * attaching it to the triggering case's business case. It creates the case as a child of the
 * workflow manager's cases, fills custom fields and names from the case definition, and writes the
 * start process data under a new task switch event. It then builds the first task from the task
 * definition with the triggering case's creator user, and finally records create-case and
 * create-first-task workflow events.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.FollowUpTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.processdatacache.ProcessDataCache;

import java.util.Date;

class TriggeredCaseCreator
{
  private final Task triggeredByTask;
  private final IProcessData startProcessData;
  private final CaseDefinition caseDefinition;
  private final TaskDefinition taskDefinition;
  private final WorkflowSession workflowSession;
  private final IProcessStart processStart;

  TriggeredCaseCreator(WorkflowSession workflowSession,
          IProcessStart processStart,
          Task triggeredByTask,
          IProcessData startProcessData,
          CaseDefinition caseDefinition,
          TaskDefinition taskDefinition)
  {
    this.workflowSession = workflowSession;
    this.processStart = processStart;
    this.triggeredByTask = triggeredByTask;
    this.startProcessData = startProcessData;
    this.caseDefinition = caseDefinition;
    this.taskDefinition = taskDefinition;
  }

  public Case create(IPersistentTransaction transaction)
  {
    WorkflowManager workflowManager = workflowSession.getWorkflowManager();
    // The triggering task's id is stored below as the case's trigger, so the task must be
    // persistent before the case data is built.
    if (!triggeredByTask.isPersistent())
    {
      // persist task, it will receive an id here
      triggeredByTask.makePersistent(transaction);
    }

    CaseData caseData = new CaseDataBuilder(processStart, workflowSession, caseDefinition)
            .triggeredByTaskId(triggeredByTask.getId())
            .attachToBusinessCaseId(getBusinessCaseId())
            .createCaseData();
    Case caze = workflowManager.getCases().createChild(transaction, caseData);
    // Runs right after the case is created so its business case is running and of business kind
    // before fields, the task and events are added.
    ensureBusinessCaseRunning(transaction, caze);

    caze.customFields().createAll(transaction, caseDefinition.getCustomFields());
    caze.namesAndDescriptions().createAll(transaction, caseDefinition.getName(), caseDefinition.getDescription());
    TaskSwitchEvent taskSwitchEvent = caze.createTaskSwitchEvent(transaction, processStart.getTaskStart().getTaskElement(), new Date());
    // The start process data is stored under the switch event, which the task builder below also
    // receives.
    getProcessDataCache().writeStartProcessData(transaction, taskSwitchEvent, startProcessData);

    IUser creatorUser = triggeredByTask.getCase(transaction).getCreatorUser();
    TaskData taskData = new FollowUpTaskDataBuilder(caze, processStart.getTaskStart(), taskSwitchEvent, taskDefinition, creatorUser)
            .toTaskData();
    Task task = workflowManager.getTasks().createChild(transaction, taskData);
    task.customFields().createAll(transaction, taskDefinition.getCustomFields());
    task.namesAndDescriptions().createAll(transaction, taskDefinition.getName(), taskDefinition.getDescription());
    // The definition's creation listener sees the new task after its fields and names exist but
    // before the workflow events are written.
    taskDefinition.getCreationListener().accept(task);
    
    caze.workflowEvents().create(transaction, WorkflowEventKind.EVENT_CREATE_CASE);
    caze.workflowEvents().create(transaction, taskData, WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE);

    return caze;
  }

  private void ensureBusinessCaseRunning(IPersistentTransaction transaction, Case caze)
  {
    if (caseDefinition.shouldAttachToBusinessCase())
    {
      Case businessCase = caze.getBusinessCase();
      businessCase.ensureRunning(transaction);
      businessCase.ensureKindBusinessCase(transaction);
    }
  }

  /**
   * Returns null when the definition does not attach to a business case, so the builder gets no
   * id; otherwise the id of the business case of the triggering task's case.
   */
  private Long getBusinessCaseId()
  {
    Long businessCaseId = null;
    if (caseDefinition.shouldAttachToBusinessCase())
    {
      businessCaseId = triggeredByTask.getCase().getBusinessCase().getId();
    }
    return businessCaseId;
  }

  private ProcessDataCache getProcessDataCache()
  {
    return triggeredByTask.getWorkflowContext().getProcessDataCache();
  }
}
