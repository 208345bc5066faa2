/*
 * Starts a side-step process in an existing case map business case. In one transaction it fires
 * the before-side-step-start event and creates a task and case of kind CASEMAP_SIDESTEP, passing
 * in the existing business case. It then records a process-started event for the new case and
 * returns the task.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.runtime.internal.event.CaseMapRuntimeEventPublisher;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCaseRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskAndCaseCreationOptions;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import jakarta.inject.Inject;

public class CaseMapStartSideStepService
{

  @Inject
  private IWorkflowSession session;
  @Inject
  private ISystemDatabasePersistencyService ps;
  @Inject
  private ICaseMapBusinessCaseRepository businessCaseRepo;
  @Inject
  private ICaseMapEventRepository eventRepo;

  ITask start(CaseMapSideStepStartDefinition startDefinition)
  {
    return ps.tx().executeAndGet(transaction -> {

      var runtimeEventPublisher = new CaseMapRuntimeEventPublisher(startDefinition.getCaseMap());
      // The event fires before the task and case are created, inside the same transaction.
      runtimeEventPublisher.fireBeforeSideStepStartEvent(startDefinition.getSideStepProcess().getModel());

      IBusinessCase businessCase = startDefinition.getCaseMapBusinessCase().getBusinessCase();
      // The existing business case is passed to the creation options, unlike the initial start,
      // which creates its business case afterwards.
      ITask task = session.createTaskAndCase(
              new TaskAndCaseCreationOptions(
                      startDefinition.getProcessStart(),
                      TaskAndCaseCreationOptions.ProcessStartKind.CASEMAP_SIDESTEP,
                      businessCase));

      // Looked up again by id after the case is created, instead of using the instance held by
      // startDefinition.
      ICaseMapBusinessCase caseMapBusinessCase = businessCaseRepo.find(businessCase.getId());
      eventRepo.createProcessStarted(caseMapBusinessCase, startDefinition.getProcessId(), task.getCase());
      return task;
    });
  }

}
