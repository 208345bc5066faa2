/*
 * Starts a new case and its first task when a signal event reaches a start-signal element. create
 * does everything inside the caller's transaction, working in the system user session of the
 * element's application. It inserts the case data, optionally linked to the business case of the
 * case that sent the signal, and makes sure that business case is running. It then adds names and
 * descriptions, a task switch event, the first task and two workflow events. Last, it writes a
 * signaled-task record that ties the new task to the pattern and the received event.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskAndCaseCreationOptions;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.ivy.workflow.internal.InitialTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskAndCaseBuilder;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.CaseDataBuilder;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedProcessStart;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.Date;
import java.util.Optional;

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
   * The session belongs to the element's own application, so the case is created by its system
   * user and not by whoever sent the signal.
   */
  private static WorkflowSession getSystemUserSession(IStartSignalEventElement signalStartEvent)
  {
    ISession systemUserSession = signalStartEvent.getProcessModelVersion().getApplication()
            .getSecurityContext()
            .sessions().systemUser();
    return (WorkflowSession) WorkflowNavigationUtil.getWorkflowSession(systemUserSession);
  }

  public Case create(IPersistentTransaction transaction)
  {
    SignalCode signalCodePattern = this.signalStartEvent.getSignalPattern();
    WorkflowSession workflowSession = getSystemUserSession(this.signalStartEvent);
    WorkflowManager workflowManager = workflowSession.getWorkflowManager();

    CaseDefinition caseDefinition = CaseDefinition.createDefaultCaseDefinition();
    // Relies on the element also implementing ILocalizedProcessStart; the same names and
    // descriptions are later copied to both the case and the task.
    caseDefinition.setName(((ILocalizedProcessStart) this.signalStartEvent).names());
    caseDefinition.setDescription(((ILocalizedProcessStart) this.signalStartEvent).descriptions());
    
    // The business case id is worked out before the case exists because it is part of the case
    // data.
    CaseData caseData = new CaseDataBuilder(this.signalStartEvent, workflowSession, caseDefinition)
            .attachToBusinessCaseId(getBusinessCaseId())
            .createCaseData();

    Case caze = (Case) workflowManager.getCases().createChild(transaction, caseData);
    // Runs only after the case row exists, so the case can resolve the business case it was
    // attached to.
    ensureBusinessCaseRunning(transaction, caze);
    
    caze.namesAndDescriptions().createAll(transaction, caseDefinition.getName(), caseDefinition.getDescription());
    // The task switch event is bound to the element's task start and stamped with the current
    // time; the task builder below uses it.
    TaskSwitchEvent taskSwitchEvent =
            caze.createTaskSwitchEvent(transaction,
                    this.signalStartEvent.getTaskStart().getTaskElement(), new Date());

    TaskAndCaseCreationOptions creationOptions = new TaskAndCaseCreationOptions(this.signalStartEvent,
            TaskAndCaseCreationOptions.ProcessStartKind.SIGNALED);
    TaskAndCaseBuilder taskAndCaseBuilder = new TaskAndCaseBuilder(creationOptions, workflowSession,
            taskSwitchEvent);
    TaskData taskData =
            new InitialTaskDataBuilder(caseData, null, taskAndCaseBuilder).toTaskData();

    Task task = (Task) workflowManager.getTasks().createChild(transaction, taskData);
    task.namesAndDescriptions().createAll(transaction, caseDefinition.getName(), caseDefinition.getDescription());
    
    // Both events record the element's raw pattern next to the raw code actually sent, so the
    // event log shows which pattern matched which code.
    caze.workflowEvents().create(transaction,
            WorkflowEventKind.EVENT_CREATE_CASE_BY_SIGNAL, signalCodePattern.getRawCode(),
            this.signalEvent.getSignalCode().getRawCode());
    caze.workflowEvents().create(transaction, taskData,
            WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE_BY_SIGNAL, signalCodePattern.getRawCode(),
            this.signalEvent.getSignalCode().getRawCode());
    
    // This record is what SignaledTaskService.findForEventId later uses to find the tasks this
    // signal event started.
    SignaledTaskService signaledTaskService = workflowSession.getWorkflowContext().signals().getSignaledTaskService();
    signaledTaskService.create(transaction, task, signalCodePattern, signalEvent);
    
    return caze;
  }

  private void ensureBusinessCaseRunning(IPersistentTransaction transaction, Case caze)
  {
    // Nothing is done when the element is not set to attach to a business case.
    if(signalStartEvent.shouldAttachToBusinessCase())
    {
      Case businessCase = caze.getBusinessCase();
      businessCase.ensureRunning(transaction);
      businessCase.ensureKindBusinessCase(transaction);
    }
  }

  /**
   * Yields null when the element does not attach, when the event has no sending task, or when that
   * task's case or business case is null; each step of the Optional chain goes empty on a null
   * result.
   */
  private Long getBusinessCaseId()
  {
    if(signalStartEvent.shouldAttachToBusinessCase())
    {
      return getCase()
              .map(ICase::getBusinessCase)
              .map(ICase::getId)
              .orElse(null);
    }
    return null;
  }

  /**
   * Empty when the signal was not sent by a task.
   */
  private Optional<ICase> getCase()
  {
    return Optional.ofNullable(signalEvent.getSentByTask())
            .map(ITask::getCase);
  }
}
