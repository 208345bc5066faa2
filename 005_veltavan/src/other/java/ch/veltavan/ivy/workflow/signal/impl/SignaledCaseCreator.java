/*
 * Turns a received signal into a new case and its first task, running as the application's system
 * user inside the caller's transaction. The steps run in order because each depends on the one
 * before. The case is created first, attached to the business case of the sending task's case
 * where the element asks for it. Then the case's task switch event and the first task, with its
 * responsible and names, are created. Two workflow events recording both the pattern and the
 * received code come next. Last, a signaled-task record ties the new task to the pattern and the
 * received event, which requires the task's id.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskAndCaseCreationOptions;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.InitialTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskAndCaseBuilder;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseDataBuilder;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedProcessStart;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

import java.util.Date;
import java.util.Optional;

/**
 * Creates a case and its first task for a start signal event element that
 * received a signal event, and records the task as signaled task.
 */
public class SignaledCaseCreator
{

  private final ISignalEvent signalEvent;
  private final IStartSignalEventElement signalStartEvent;

  public SignaledCaseCreator(IStartSignalEventElement signalStartEvent, ISignalEvent signalEvent)
  {
    this.signalStartEvent = signalStartEvent;
    this.signalEvent = signalEvent;
  }

  /**
   * The cast assumes that the workflow session for the system user is a WorkflowSession.
   */
  private static WorkflowSession getSystemUserSession(IStartSignalEventElement signalStartEvent)
  {
    ISession systemUserSession = signalStartEvent.getProcessModelVersion().getApplication().securityContext().sessions().systemUser();
    return (WorkflowSession) IWorkflowSession.of(systemUserSession);
  }

  public Case create(IPersistentTransaction tx)
  {
    SignalCode signalCodePattern = this.signalStartEvent.getSignalPattern();
    WorkflowSession workflowSession = getSystemUserSession(signalStartEvent);

    WorkflowManager workflowManager = workflowSession.getWorkflowManager();

    CaseDefinition caseDefinition = CaseDefinition.createDefaultCaseDefinition();
    // The cast assumes that the start element implements ILocalizedProcessStart, otherwise a
    // ClassCastException is thrown.
    caseDefinition.setName(((ILocalizedProcessStart)signalStartEvent).names());
    caseDefinition.setDescription(((ILocalizedProcessStart)signalStartEvent).descriptions());

    // A null business case id leaves the case unattached.
    CaseData caseData =
        new CaseDataBuilder(this.signalStartEvent, workflowSession, caseDefinition)
                .attachToBusinessCaseId(getBusinessCaseId())
                .createCaseData();

    Case caze = workflowManager.getCases().createChild(tx, caseData);
    // Runs only when the element attaches to a business case, and marks that business case as
    // running and of business-case kind.
    ensureBusinessCaseRunning(tx, caze);
    caze.namesAndDescriptions().createAll(tx, caseDefinition.getName(), caseDefinition.getDescription());

    // The switch event belongs to the new case and targets the task element of the start's task
    // start, timestamped now.
    TaskSwitchEvent taskSwitchEvent = caze.createTaskSwitchEvent(tx, signalStartEvent.getTaskStart().getTaskElement(), new Date());
    TaskAndCaseCreationOptions creationOptions = new TaskAndCaseCreationOptions(signalStartEvent, TaskAndCaseCreationOptions.ProcessStartKind.SIGNALED);
    TaskAndCaseBuilder taskAndCaseBuilder = new TaskAndCaseBuilder(creationOptions, workflowSession, taskSwitchEvent);
    TaskData taskData = new InitialTaskDataBuilder(caseData, null, taskAndCaseBuilder).toTaskData();

    Task task =  workflowManager.getTasks().createChild(tx, taskData);
    // The same responsible is added to the task and to its original without writing
    // responsible-change events.
    task.responsibles().add(tx, taskAndCaseBuilder.getResponsibleSecurityMemberId(), ResponsiblesImpl.WriteEvent.NO);
    task.original().responsibles().add(tx, taskAndCaseBuilder.getResponsibleSecurityMemberId(), ResponsiblesImpl.WriteEvent.NO);
    task.namesAndDescriptions().createAll(tx, caseDefinition.getName(), caseDefinition.getDescription());

    // Both events store the element's pattern and the code actually received, so a wildcard-style
    // pattern and the concrete code stay distinguishable.
    caze.workflowEvents().create(tx, WorkflowEventKind.EVENT_CREATE_CASE_BY_SIGNAL, signalCodePattern.getRawCode(), this.signalEvent.getSignalCode().getRawCode());
    caze.workflowEvents().create(tx, taskData, WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE_BY_SIGNAL, signalCodePattern.getRawCode(), this.signalEvent.getSignalCode().getRawCode());

    SignaledTaskService signaledTaskService = workflowSession.getWorkflowContext().signals().getSignaledTaskService();
    // Done after the task is persisted, since the record is built from the task's id.
    signaledTaskService.create(tx, task, signalCodePattern, this.signalEvent);

    return caze;
  }

  private void ensureBusinessCaseRunning(IPersistentTransaction tx, Case caze)
  {
    if (this.signalStartEvent.shouldAttachToBusinessCase())
    {
      var businessCase = caze.getBusinessCase();
      businessCase.ensureRunning(tx);
      businessCase.ensureKindBusinessCase(tx);
    }
  }

  /**
   * Returns null when the element does not attach, when the event has no sending task, or when the
   * sending task's case has no business case, because Optional.map turns a null result into empty.
   */
  private Long getBusinessCaseId() {
    if (this.signalStartEvent.shouldAttachToBusinessCase())
    {
      return getCase().map(ICase::getBusinessCase).map(ICase::getId).orElse(null);
    }
    return null;
  }

  /**
   * Empty when the event was sent without a task.
   */
  private Optional<ICase> getCase() {
    return Optional.ofNullable(this.signalEvent.getSentByTask()).map(ITask::getCase);
  }

}
