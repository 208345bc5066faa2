/*
 * Creates a child case under a given business case, together with its first task, with every write
 * going through the caller's transaction. create() builds and stores the case, its custom fields
 * and names, then a task switch event from which the follow-up task data is derived. The task then
 * receives responsibles, optional expiry responsibles, custom fields and names. Case-creation and
 * first-task events are recorded last.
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
import ch.veltavan.ivy.workflow.internal.caze.WorkflowEvents;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleResolver;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

import java.util.Date;

public class SubCaseCreator {

  private final Case businessCase;

  private final IStartElement startElement;

  private final CaseDefinition caseDefinition;

  private final TaskDefinition taskDefinition;

  private final IPersistentTransaction tx;

  public SubCaseCreator(Case businessCase,
          IStartElement startElement, CaseDefinition caseDefinition,
          TaskDefinition taskDefinition, IPersistentTransaction tx) {
    this.businessCase = businessCase;
    this.startElement = startElement;
    this.caseDefinition = caseDefinition;
    this.taskDefinition = taskDefinition;
    this.tx = tx;
  }

  public Case create() {
    // Uses the system user session of the business case's security context, not the session of the
    // current caller.
    var workflowSession = getSystemUserSession(businessCase);
    var workflowManager = workflowSession.getWorkflowManager();

    // The new case is linked to the business case by id and keeps the business case's creator.
    var caseData = new CaseDataBuilder(startElement, workflowSession, caseDefinition)
        .attachToBusinessCaseId(businessCase.getId())
        .setCreator(businessCase.getData().getCreatorId())
        .createCaseData();
    var caze = (Case) workflowManager.getCases().createChild(tx, caseData);
    caze.customFields().createAll(tx, caseDefinition.getCustomFields());
    caze.namesAndDescriptions().createAll(tx, caseDefinition.getName(), caseDefinition.getDescription());

    // Must run before the task data is built, since FollowUpTaskDataBuilder takes this event; it
    // is stamped with the current time.
    var taskSwitchEvent = caze.createTaskSwitchEvent(
            tx,
            startElement.getTaskStart().getTaskElement(),
            new Date());

    TaskData taskData = new FollowUpTaskDataBuilder(caze, startElement.getTaskStart(), taskSwitchEvent, taskDefinition).toTaskData();
    Task task = (Task) workflowManager.getTasks().createChild(tx, taskData);
    // With no configured responsibles, the task falls back to the responsible named Everybody,
    // resolved or created through the same helper as configured names.
    if (taskDefinition.getResponsibles().isEmpty()) {
      var everybody = findOrCreateResponsible("Everybody");
      // Each responsible is added both to the task and to its original, so both start out with the
      // same set.
      task.responsibles().add(tx, everybody, ResponsiblesImpl.WriteEvent.NO);
      task.original().responsibles().add(tx, everybody, ResponsiblesImpl.WriteEvent.NO);
    } 
    else {
      taskDefinition.getResponsibles().stream()
      .map(this::findOrCreateResponsible)
      .forEach(responsible -> {
        task.responsibles().add(tx, responsible, ResponsiblesImpl.WriteEvent.NO);
        task.original().responsibles().add(tx, responsible, ResponsiblesImpl.WriteEvent.NO);
      });
    }
    // Expiry responsibles are added only when the definition asks for expiry configuration, and
    // they go to the expiry alone, not to the original.
    if (taskDefinition.applyExpiryConfiguration()) {
      taskDefinition.getExpiryResponsibles().stream()
      .map(this::findOrCreateResponsible)
      .forEach(responsible -> {
        task.expiry().responsibles().add(tx, responsible, ResponsiblesImpl.WriteEvent.NO);
      });
    }
    task.customFields().createAll(tx, taskDefinition.getCustomFields());
    task.namesAndDescriptions().createAll(tx, taskDefinition.getName(), taskDefinition.getDescription());

    WorkflowEvents events = caze.workflowEvents();
    // The case event is written before the first-task event; the task event also takes the task
    // data built above.
    events.create(tx, WorkflowEventKind.EVENT_CREATE_CASE);
    events.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE);
    return caze;
  }

  private static WorkflowSession getSystemUserSession(Case businessCase) {
    var session = businessCase.getWorkflowContext().getSecurityContext().sessions().systemUser();
    return (WorkflowSession) IWorkflowSession.of(session);
  }

  /**
   * Resolves a responsible by name in the business case's security context, with the business
   * case's creator user, finding or creating it within tx; the returned string is what the
   * responsibles lists store.
   */
  private String findOrCreateResponsible(String responsibleName) {
    return ResponsibleResolver.create()
        .securityContext(businessCase.getSecurityContext())
        .responsibleName(responsibleName)
        .creatorUser(businessCase.getCreatorUser())
        .findOrCreate(tx);
  }

}
