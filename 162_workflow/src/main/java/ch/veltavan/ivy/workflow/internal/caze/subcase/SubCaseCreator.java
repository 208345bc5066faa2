/*
 * Builds a child case under an existing business case, together with its first task, inside one
 * transaction supplied by the caller. The constructor only stores its inputs, and create() does
 * all the work as the system user of the business case's security context. It writes the case, its
 * custom fields and names, and then a task-switch event that feeds the task data. It then writes
 * the task with its responsibles, expiry responsibles, custom fields and names, and finally the
 * case's workflow events. Responsible names are turned into ids by findOrCreateResponsible, which
 * may create them in the same transaction.
 */
package ch.veltavan.ivy.workflow.internal.caze.subcase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.FollowUpTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseDataBuilder;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleResolver;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl.WriteEvent;

import java.util.Date;

public class SubCaseCreator
{
  private final Case businessCase;
  private final IStartElement startElement;
  private final CaseDefinition caseDefinition;
  private final TaskDefinition taskDefinition;
  private final IPersistentTransaction tx;

  public SubCaseCreator(Case businessCase, IStartElement startElement, CaseDefinition caseDefinition,
          TaskDefinition taskDefinition, IPersistentTransaction tx)
  {
    this.businessCase = businessCase;
    this.startElement = startElement;
    this.caseDefinition = caseDefinition;
    this.taskDefinition = taskDefinition;
    this.tx = tx;
  }

  public Case create()
  {
    // The session is taken from the business case's system user, not from whoever calls create().
    var workflowSession = getSystemUserSession(businessCase);
    var workflowManager = workflowSession.getWorkflowManager();

    // The case data is linked to the business case by id and takes the business case's creator id
    // as its own creator.
    var caseData = new CaseDataBuilder(startElement, workflowSession, caseDefinition)
            .attachToBusinessCaseId(businessCase.getId()).setCreator(businessCase.getData().getCreatorId())
            .createCaseData();
    var caze = workflowManager.getCases().createChild(tx, caseData);

    caze.customFields().createAll(tx, caseDefinition.getCustomFields());
    caze.namesAndDescriptions().createAll(tx, caseDefinition.getName(), caseDefinition.getDescription());

    // The task-switch event has to exist before the task data is built, because
    // FollowUpTaskDataBuilder takes it as an input.
    var taskSwitchEvent = caze.createTaskSwitchEvent(tx, startElement.getTaskStart().getTaskElement(), new Date());
    var taskData = new FollowUpTaskDataBuilder(caze, startElement.getTaskStart(), taskSwitchEvent,
            taskDefinition).toTaskData();
    var task = workflowManager.getTasks().createChild(tx, taskData);

    // With no responsibles defined, the task goes to the responsible named "Everybody". In both
    // branches each id is added to the task's current list and to its original list, so the two
    // lists start out identical.
    if (taskDefinition.getResponsibles().isEmpty())
    {
      var everybodyId = findOrCreateResponsible("Everybody");
      task.responsibles().add(tx, everybodyId, WriteEvent.NO);
      task.original().responsibles().add(tx, everybodyId, WriteEvent.NO);
    }
    else
    {
      taskDefinition.getResponsibles().stream().map(this::findOrCreateResponsible)
              .forEach(responsible -> {
                task.responsibles().add(tx, responsible, WriteEvent.NO);
                task.original().responsibles().add(tx, responsible, WriteEvent.NO);
              });
    }
    // Expiry responsibles are resolved and stored only when the definition asks for its expiry
    // configuration. Unlike the normal responsibles, they go into the expiry list alone.
    if (taskDefinition.applyExpiryConfiguration())
    {
      taskDefinition.getExpiryResponsibles().stream().map(this::findOrCreateResponsible)
              .forEach(responsible -> task.expiry().responsibles().add(tx, responsible, WriteEvent.NO));
    }

    task.customFields().createAll(tx, taskDefinition.getCustomFields());
    task.namesAndDescriptions().createAll(tx, taskDefinition.getName(), taskDefinition.getDescription());

    // The events are written last, once the case and the task exist, and the first-task event
    // carries the task data built above.
    var events = caze.workflowEvents();
    events.create(tx, WorkflowEventKind.EVENT_CREATE_CASE);
    events.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE);

    return caze;
  }

  /**
   * The cast assumes IWorkflowSession.of returns the internal WorkflowSession; any other
   * implementation would throw ClassCastException here.
   */
  private static WorkflowSession getSystemUserSession(Case businessCase)
  {
    var session = businessCase.getWorkflowContext().getSecurityContext().sessions().systemUser();
    return (WorkflowSession) IWorkflowSession.of(session);
  }

  /**
   * Resolves a name to a responsible id using the business case's security context and creator
   * user. findOrCreate gets the same transaction, so any entry it creates commits or rolls back
   * with the new case.
   */
  private String findOrCreateResponsible(String responsibleName)
  {
    return ResponsibleResolver.create().securityContext(businessCase.getSecurityContext())
            .responsibleName(responsibleName)
            .creatorUser(businessCase.getCreatorUser())
            .findOrCreate(tx);
  }
}
