/*
 * Creates a child case and its first task, triggered by an existing task, all in one transaction.
 * create() persists the triggering task if needed. It then builds case data that links to that
 * task and, optionally, to its business case, and creates the case with its custom fields and
 * names. Next it makes a task switch event that carries the start process data, then the first
 * task with its responsibles, expiry responsibles, custom fields and names. Last, it calls the
 * creation listener with the task and writes the create-case and create-first-task workflow
 * events.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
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
import ch.veltavan.ivy.workflow.internal.process.data.StartProcessDataWriter;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleResolver;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

import java.util.Date;

public class TriggeredCaseCreator {

  private final Task triggeredByTask;
  private final IProcessData startProcessData;
  private final CaseDefinition caseDefinition;
  private final TaskDefinition taskDefinition;
  private final WorkflowSession workflowSession;
  private final IProcessStart processStart;
  private final IPersistentTransaction tx;

  public TriggeredCaseCreator(WorkflowSession workflowSession, IProcessStart processStart,
          Task triggeredByTask, IProcessData startProcessData, CaseDefinition caseDefinition,
          TaskDefinition taskDefinition, IPersistentTransaction tx) {
    this.workflowSession = workflowSession;
    this.processStart = processStart;
    this.triggeredByTask = triggeredByTask;
    this.startProcessData = startProcessData;
    this.caseDefinition = caseDefinition;
    this.taskDefinition = taskDefinition;
    this.tx = tx;
  }

  public Case create() {
    WorkflowManager workflowManager = workflowSession.getWorkflowManager();
    // The new case stores the triggering task's id, so that task must be persistent before the
    // case data is built.
    if (!triggeredByTask.isPersistent()) {
      triggeredByTask.makePersistent(tx);
    }

    CaseData caseData = new CaseDataBuilder(processStart, workflowSession, caseDefinition)
            .triggeredByTaskId(triggeredByTask.getId())
            .attachToBusinessCaseId(getBusinessCaseId())
            .createCaseData();
    Case caze = workflowManager.getCases().createChild(tx, caseData);
    // Only when the definition attaches to a business case: that business case is set running and
    // marked as a business case kind in tx.
    ensureBusinessCaseRunning(caze);
    caze.customFields().createAll(tx, caseDefinition.getCustomFields());
    caze.namesAndDescriptions().createAll(tx, caseDefinition.getName(), caseDefinition.getDescription());
    TaskSwitchEvent taskSwitchEvent = caze.createTaskSwitchEvent(tx,
            processStart.getTaskStart().getTaskElement(), new Date());

    // The start process data is written against the new switch event, which the first task is then
    // built from.
    new StartProcessDataWriter(taskSwitchEvent, startProcessData, tx).write();

    TaskData taskData = new FollowUpTaskDataBuilder(caze, processStart.getTaskStart(), taskSwitchEvent, taskDefinition).toTaskData();
    Task task = workflowManager.getTasks().createChild(tx, taskData);

    // Each responsible name is resolved or created once and then added as both the current and the
    // original responsible. WriteEvent.NO is passed for every add.
    taskDefinition.getResponsibles().stream()
            .map(this::findOrCreateResponsible)
            .forEach(responsible -> {
              task.responsibles().add(tx, responsible, ResponsiblesImpl.WriteEvent.NO);
              task.original().responsibles().add(tx, responsible, ResponsiblesImpl.WriteEvent.NO);
            });

    // Expiry responsibles are added only when applyExpiryConfiguration is true, and only to the
    // expiry responsibles, not to the current or original ones.
    if (taskDefinition.applyExpiryConfiguration()) {
      taskDefinition.getExpiryResponsibles().stream()
              .map(this::findOrCreateResponsible)
              .forEach(responsible -> task.expiry().responsibles().add(tx,responsible, ResponsiblesImpl.WriteEvent.NO));
    }

    task.customFields().createAll(tx, taskDefinition.getCustomFields());
    task.namesAndDescriptions().createAll(tx, taskDefinition.getName(), taskDefinition.getDescription());
    // The listener receives the task after its responsibles, custom fields and names exist, and
    // before the workflow events are written.
    taskDefinition.getCreationListener().accept(task);

    WorkflowEvents events = caze.workflowEvents();
    events.create(tx, WorkflowEventKind.EVENT_CREATE_CASE);
    // The first-task event gets the task data, so it records that task's key and state.
    events.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE);
    return caze;
  }

  private void ensureBusinessCaseRunning(Case caze) {
    if(caseDefinition.shouldAttachToBusinessCase()) {
      Case businessCase = caze.getBusinessCase();
      businessCase.ensureRunning(tx);
      businessCase.ensureKindBusinessCase(tx);
    }
  }

  /**
   * Null means the case is not attached. Otherwise the id is taken from the business case of the
   * triggering task's case.
   */
  private Long getBusinessCaseId() {
    if(caseDefinition.shouldAttachToBusinessCase()) {
      return triggeredByTask.getCase().getBusinessCase().getId();
    }
    return null;
  }

  /**
   * The name is resolved in the triggering task's security context, with the creator of that
   * task's case, read in tx, as the creator user.
   */
  private String findOrCreateResponsible(String responsibleName) {
    return ResponsibleResolver.create()
        .securityContext(triggeredByTask.getSecurityContext())
        .responsibleName(responsibleName)
        .creatorUser(triggeredByTask.getCase(tx).getCreatorUser())
        .findOrCreate(tx);
  }
}
