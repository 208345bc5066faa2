/*
 * Starts a stage process in a running case map. start fires the before-process-start event,
 * resolves the process's start element and builds its case and task definitions. It then wraps
 * everything in a CaseMapProcessStartDefinition and calls startWorkflowProcess. That method, in
 * one transaction, creates a sub case of the business case, records a process-started event and
 * returns the sub case's first task.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.runtime.internal.event.CaseMapRuntimeEventPublisher;
import ch.veltavan.ivy.casemap.runtime.internal.handler.CaseAndTaskDefinitionCreator;
import ch.veltavan.ivy.casemap.runtime.internal.handler.CaseMapException;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCaseRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.restricted.ICaseCreationServices;

import jakarta.inject.Inject;

public class CaseMapStartProcessService
{

  @Inject
  private ISystemDatabasePersistencyService ps;
  @Inject
  private ICaseMapBusinessCaseRepository businessCaseRepo;
  @Inject
  private ICaseMapEventRepository eventRepo;
  @Inject
  private ICaseCreationServices caseCreationServices;

  public ITask start(ICaseMapBusinessCase caseMapBusinessCase, IStageProcess stageProcess)
  {
    var runtimeEventPublisher = new CaseMapRuntimeEventPublisher(caseMapBusinessCase.getCaseMap());
    // The event fires before the start element is checked, so it is published even when the start
    // then fails with CaseMapException.
    runtimeEventPublisher.fireBeforeProcessStartEvent(stageProcess.getModel());

    IStartElement startElement = stageProcess.findStartElement();
    if (startElement == null)
    {
      throw new CaseMapException("Process referenced by '" + stageProcess.getId() + "' not found.");
    }

    // Definitions are built from the start element alone, with no parameter object as in the
    // triggered case map start.
    CaseMapProcessStartDefinition.CaseAndTaskDefinition caseAndTaskDefinition = CaseAndTaskDefinitionCreator.getInstance().create(startElement);
    CaseMapProcessStartDefinition startDefinition = new CaseMapProcessStartDefinition(caseMapBusinessCase, stageProcess.getId(), startElement, caseAndTaskDefinition);
    return this.startWorkflowProcess(startDefinition);
  }

  public ITask startWorkflowProcess(CaseMapProcessStartDefinition startDefinition)
  {
    // The transaction handle is passed to createSubCase, so the sub case is created within the
    // same transaction as the event record.
    return ps.tx().executeAndGet(tx -> {

      IBusinessCase businessCase = startDefinition.getCaseMapBusinessCase().getBusinessCase();
      ICase processCase = this.caseCreationServices.createSubCase(businessCase, startDefinition.getStartElement(),
              startDefinition.getCaseAndTaskDefinition().caseDefinition, startDefinition.getCaseAndTaskDefinition().taskDefinition, tx);

      // The case map business case is looked up again by id after the sub case exists, instead of
      // reusing the instance in startDefinition.
      ICaseMapBusinessCase refreshedCaseMapBusinessCase = businessCaseRepo.find(businessCase.getId());
      eventRepo.createProcessStarted(refreshedCaseMapBusinessCase, startDefinition.getProcessId(), processCase);
      // Returns the first task of the new sub case, not a task of the business case.
      return processCase.getFirstTask();
    });
  }
}
