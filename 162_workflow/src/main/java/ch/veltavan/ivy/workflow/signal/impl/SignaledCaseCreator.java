/*
 * Creates a case and its first task for one signal start element that a received signal matched,
 * acting through the system user session of the element's application. Everything is written in a
 * single transaction in a fixed order: case data, the case, an optional business-case check,
 * names, a task switch event, the task with its responsibles and names, two workflow events, and
 * finally the SignaledTask row that links the task, the start pattern and the received event. Each
 * later step uses an object that an earlier one created.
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
 * Creates a (business) case started by a received signal start event.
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
   * The session belongs to the system user of the start element's own application, not to whoever
   * sent the signal.
   */
  private static WorkflowSession getSystemUserSession(IStartSignalEventElement signalStartEvent)
  {
    ISession systemUserSession = signalStartEvent.getProcessModelVersion().getApplication().getSecurityContext().sessions().systemUser();
    return (WorkflowSession) IWorkflowSession.of(systemUserSession);
  }

  public Case create(IPersistentTransaction tx)
  {
    SignalCode signalCodePattern = signalStartEvent.getSignalPattern();
    WorkflowSession workflowSession = getSystemUserSession(signalStartEvent);
    WorkflowManager workflowManager = workflowSession.getWorkflowManager();

    CaseDefinition caseDefinition = CaseDefinition.createDefaultCaseDefinition();
    // The start element is assumed to also implement ILocalizedProcessStart; if it does not, the
    // cast throws ClassCastException.
    caseDefinition.setName(((ILocalizedProcessStart) signalStartEvent).names());
    caseDefinition.setDescription(((ILocalizedProcessStart) signalStartEvent).descriptions());

    CaseData caseData = new CaseDataBuilder(signalStartEvent, workflowSession, caseDefinition)
            .attachToBusinessCaseId(this.getBusinessCaseId())
            .createCaseData();

    // Create the case.
    Case caze = workflowManager.getCases().createChild(tx, caseData);
    // This runs after the case exists so that its business case can be resolved and forced into a
    // running state and the business-case kind.
    this.ensureBusinessCaseRunning(tx, caze);

    // Create names and descriptions of the case.
    caze.namesAndDescriptions().createAll(tx, caseDefinition.getName(), caseDefinition.getDescription());

    // Create the start task switch event.
    TaskSwitchEvent taskSwitchEvent = caze.createTaskSwitchEvent(tx, signalStartEvent.getTaskStart().getTaskElement(), new Date());

    // Create the task data & start task.
    TaskAndCaseCreationOptions creationOptions = new TaskAndCaseCreationOptions(signalStartEvent, TaskAndCaseCreationOptions.ProcessStartKind.SIGNALED);
    TaskAndCaseBuilder taskAndCaseBuilder = new TaskAndCaseBuilder(creationOptions, workflowSession, taskSwitchEvent);
    // The task data is derived from the same case data and from the builder bound to the task
    // switch event created above.
    TaskData taskData = new InitialTaskDataBuilder(caseData, null, taskAndCaseBuilder).toTaskData();

    Task task = workflowManager.getTasks().createChild(tx, taskData);
    // The same responsible member is added to both the task and its original, without writing a
    // workflow event for either.
    task.responsibles().add(tx, taskAndCaseBuilder.getResponsibleSecurityMemberId(), ResponsiblesImpl.WriteEvent.NO);
    task.original().responsibles().add(tx, taskAndCaseBuilder.getResponsibleSecurityMemberId(), ResponsiblesImpl.WriteEvent.NO);

    // Create names and descriptions of the task.
    task.namesAndDescriptions().createAll(tx, caseDefinition.getName(), caseDefinition.getDescription());

    // Write workflow events
    caze.workflowEvents().create(tx,
            WorkflowEventKind.EVENT_CREATE_CASE_BY_SIGNAL,
            signalCodePattern.getRawCode(),
            signalEvent.getSignalCode().getRawCode());
    // Both events record the start pattern and the concrete received code; with a pattern such as
    // signal.TaskX.* and a received code signal.TaskX.done, the two values differ.
    caze.workflowEvents().create(tx, taskData,
            WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE_BY_SIGNAL,
            signalCodePattern.getRawCode(),
            signalEvent.getSignalCode().getRawCode());

    // Create of SignaledTask
    SignaledTaskService signaledTaskService = workflowSession.getWorkflowContext().signals().getSignaledTaskService();
    // This link lets the task later report which pattern started it and which signal event it
    // received.
    signaledTaskService.create(tx, task, signalCodePattern, signalEvent);

    return caze;
  }

  private void ensureBusinessCaseRunning(IPersistentTransaction tx, Case caze)
  {
    // Does nothing when the start element is not set to attach to a business case.
    if (signalStartEvent.shouldAttachToBusinessCase())
    {
      Case businessCase = caze.getBusinessCase();
      businessCase.ensureRunning(tx);
      businessCase.ensureKindBusinessCase(tx);
    }
  }

  /**
   * Attaching follows the sender: if the event was sent by task T, this returns the id of the
   * business case of T's case. It returns null when attaching is off or the event has no sending
   * task.
   */
  private Long getBusinessCaseId()
  {
    if (signalStartEvent.shouldAttachToBusinessCase())
    {
      return getCase().map(ICase::getBusinessCase)
              .map(ICase::getId)
              .orElse(null);
    }
    return null;
  }
  
  private Optional<ICase> getCase()
  {
    return Optional.ofNullable(signalEvent.getSentByTask()).map(ITask::getCase);
  }
}
