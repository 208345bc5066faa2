/*
 * Creates a child case attached to an existing business case, together with that case's first
 * task, inside one caller-supplied transaction. The work runs under the system user's workflow
 * session rather than the caller's. The case is persisted first, then its custom fields and names.
 * Next come a task switch event, the task data built from it, the task itself, and the task's
 * fields and names. Finally, workflow events record the case creation and the first task, and the
 * new case is returned.
 */
package ch.veltavan.ivy.workflow.internal.cases.subcases;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.ivy.workflow.internal.FollowUpTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.CaseDataBuilder;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;

import java.util.Date;

public class SubCaseCreator
{
  private final Case businessCase;
  private final IStartElement startElement;
  private final CaseDefinition caseDefinition;
  private final TaskDefinition taskDefinition;

  public SubCaseCreator(Case businessCase, IStartElement startElement, CaseDefinition caseDefinition,
          TaskDefinition taskDefinition)
  {
    this.businessCase = businessCase;
    this.startElement = startElement;
    this.caseDefinition = caseDefinition;
    this.taskDefinition = taskDefinition;
  }

  public Case create(IPersistentTransaction transaction)
  {
    // The system user session is what the case data builder receives. The creator id, however, is
    // copied from the business case, so the new case keeps the parent's creator.
    WorkflowSession workflowSession = getSystemUserSession(businessCase);
    WorkflowManager workflowManager = workflowSession.getWorkflowManager();
    CaseData caseData =
            new CaseDataBuilder(startElement, workflowSession, caseDefinition).attachToBusinessCaseId(
                    businessCase.getId()).setCreator(businessCase.getData().getCreatorId()).createCaseData();
    // The case must exist before its custom fields, names, switch event and events are created,
    // because each of these is reached through caze.
    Case caze = workflowManager.getCases().createChild(transaction, caseData);
    caze.customFields().createAll(transaction, caseDefinition.getCustomFields());
    caze.namesAndDescriptions().createAll(transaction, caseDefinition.getName(),
            caseDefinition.getDescription());

    // The switch event is stamped with the current time and passed to the task builder, so it must
    // be created before the task data.
    TaskSwitchEvent taskSwitchEvent = caze.createTaskSwitchEvent(transaction,
            startElement.getTaskStart().getTaskElement(), new Date());

    // The first task is also built with the business case's creator user, not the system user.
    IUser creatorUser = businessCase.getCreatorUser();
    TaskData taskData = new FollowUpTaskDataBuilder(caze, startElement.getTaskStart(), taskSwitchEvent,
            taskDefinition, creatorUser).toTaskData();
    Task task = workflowManager.getTasks().createChild(transaction, taskData);
    task.customFields().createAll(transaction, taskDefinition.getCustomFields());
    task.namesAndDescriptions().createAll(transaction, taskDefinition.getName(),
            taskDefinition.getDescription());

    // These events are written last, once both case and task exist. The second event references
    // the task data just built.
    caze.workflowEvents().create(transaction, WorkflowEventKind.EVENT_CREATE_CASE);
    caze.workflowEvents().create(transaction, taskData, WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE);
    return caze;
  }

  /**
   * The cast assumes the navigation utility returns this module's WorkflowSession implementation.
   * Any other implementation throws ClassCastException.
   */
  private static WorkflowSession getSystemUserSession(Case businessCase)
  {
    ISession systemUserSession = businessCase.getWorkflowContext().getSecurityContext().sessions().systemUser();
    return (WorkflowSession)WorkflowNavigationUtil.getWorkflowSession(systemUserSession);
  }
}
