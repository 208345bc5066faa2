/*
 * Creates the first case of a case map, either directly (start) or from a trigger (trigger). Both
 * paths run the private start with a different case-creation function. Inside one transaction,
 * start fires the before-case-map, before-stage and before-process events, then calls the creation
 * function. It then turns the new case into a business case if needed and registers it as a case
 * map business case. Finally it sets the initial stage id and records the case-map-started and
 * process-started events.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.runtime.internal.event.CaseMapRuntimeEventPublisher;
import ch.veltavan.ivy.casemap.runtime.internal.handler.CaseAndTaskDefinitionCreator;
import ch.veltavan.ivy.casemap.runtime.internal.handler.ParameterCreator;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCaseRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskAndCaseCreationOptions;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.internal.caze.Case;

import jakarta.inject.Inject;

import java.util.function.Function;

class CaseMapStartService
{
  @Inject
  private IWorkflowSession session;

  @Inject
  private ISystemDatabasePersistencyService ps;
  @Inject
  private ICaseMapBusinessCaseRepository businessCaseRepo;
  @Inject
  private ICaseMapEventRepository eventRepo;

  /*
   * CaseMap starts immediately
   */
  ITask start(CaseMapInitialStartDefinition startDef)
  {
    return start(startDef, this::createInitialCase);
  }

  private ITask createInitialCase(CaseMapInitialStartDefinition startDef)
  {
    // Direct start: creates the task and case from the process start with the CASEMAP_INITIAL kind
    // and no parameters.
    return session.createTaskAndCase(new TaskAndCaseCreationOptions(
            startDef.getProcessStart(),
            TaskAndCaseCreationOptions.ProcessStartKind.CASEMAP_INITIAL));
  }

  /*
   * CaseMap starts by trigger
   */
  ITask trigger(CaseMapInitialStartDefinition startDef)
  {
    return start(startDef, this::createTriggeredInitialCase);
  }

  private ITask createTriggeredInitialCase(CaseMapInitialStartDefinition startDef)
  {
    // getProcessStart must actually be an IStartElement; otherwise this cast throws
    // ClassCastException.
    IStartElement startElement = (IStartElement) startDef.getProcessStart();
    // The parameter map is converted into one object for the start element. That object feeds both
    // the definitions and the process data.
    Object param = ParameterCreator.getInstance().create(startElement, startDef.getParameters());
    CaseMapProcessStartDefinition.CaseAndTaskDefinition caseAndTaskDefinition = CaseAndTaskDefinitionCreator.getInstance().create(startElement, param);
    caseAndTaskDefinition.caseDefinition.setAttachToBusinessCase(false);  // on a trigger element there IS NO BC by default, so the new case has to create it itself
    // Passes the currently running task as the first argument, along with process data holding the
    // parameter object.
    return session.createTaskAndCase(
            ITask.current(),
            startDef.getProcessStart(),
            createProcessData(param),
            caseAndTaskDefinition.caseDefinition,
            caseAndTaskDefinition.taskDefinition);
  }

  private IProcessData createProcessData(Object param)
  {
    // Uses IWorkflowSession.current() rather than the injected session.
    IProcessData processData = IWorkflowSession.current().createProcessData();
    // Stores the parameter object under the script variable name for process parameters.
    processData.setValue(IvyScriptProcessVariables.PARAM.getVariableName(), param, true);
    return processData;
  }

  private ITask start(CaseMapInitialStartDefinition startDef, Function<CaseMapInitialStartDefinition, ITask> taskCreator)
  {
    return ps.tx().executeAndGet(transaction -> {

      var runtimeEventPublisher = new CaseMapRuntimeEventPublisher(startDef.getCaseMap());
      runtimeEventPublisher.fireBeforeCaseMapStartEvent();
      runtimeEventPublisher.fireBeforeStageEvent(startDef.getInitialStage().getModel());
      runtimeEventPublisher.fireBeforeProcessStartEvent(startDef.getInitialProcess().getModel());

      // The case is created only after all three before-events have fired, inside the same
      // transaction.
      ITask task = taskCreator.apply(startDef);

      // task.getCase() must be the internal Case implementation, because of the cast.
      IBusinessCase bc = ((Case) task.getCase()).createBusinessCaseOutOfCaseIfNeeded();

      // The case map business case is registered before the stage id is set and before both events
      // are recorded against it.
      ICaseMapBusinessCase caseMapBusinessCase = businessCaseRepo.create(bc, startDef.getCaseMap());
      bc.setStageIdInternal(startDef.getInitialStageId());
      eventRepo.createCaseMapStarted(caseMapBusinessCase, startDef.getInitialStageId());
      // The process-started event refers to the new task's case together with the initial process
      // id.
      eventRepo.createProcessStarted(caseMapBusinessCase, startDef.getInitialProcessId(), task.getCase());

      return task;
    });
  }

}
