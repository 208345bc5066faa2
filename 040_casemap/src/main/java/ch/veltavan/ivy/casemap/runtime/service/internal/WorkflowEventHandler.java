/*
 * Listens to workflow events through mbassy handlers and steps in only for business cases that
 * have a case map; ICaseMapBusinessCase.of returns null for all others. A stage change is routed
 * to the case map's own move-to-stage logic. A child case reaching DONE gets a process-ended event
 * recorded. Requests to destroy a business case, or to mark it done, are refused while a case map
 * exists for it.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.casemap.runtime.service.restricted.CaseMapApplicationService;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.restricted.event.AbstractBusinessCaseRequestEvent;
import ch.veltavan.ivy.workflow.restricted.event.BusinessCaseDestroyRequestEvent;
import ch.veltavan.ivy.workflow.restricted.event.BusinessCaseDoneRequestEvent;
import ch.veltavan.ivy.workflow.restricted.event.CaseStageChangingEvent;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;

import jakarta.inject.Inject;

import net.engio.mbassy.listener.Handler;

/**
 * Handles Workflow related events
 */
public class WorkflowEventHandler
{

  @Inject
  private ICaseMapEventRepository caseMapEventRepo;

  @Handler
  public void addStageChangeCaseMapEvent(CaseStageChangingEvent event)
  {
    ICaseMapBusinessCase caseMapBusinessCase = ICaseMapBusinessCase.of(event.businessCase);
    if (caseMapBusinessCase != null)
    {
      CaseMapApplicationService.moveToStage(caseMapBusinessCase, event.newStageId);
      // Prevented after moveToStage has run, so the workflow's own stage change does not also take
      // place.
      event.preventDefaultAction();
    }
  }

  @Handler
  public void addProcessEndedCaseMapEvent(CaseStateChangingEvent event)
  {
    // Only the transition to DONE matters; every other state change is ignored.
    if (event.caze.getState() != CaseState.DONE)
    {
      return;
    }
    // The business case itself is skipped, so only child cases get process-ended events.
    if (event.caze.isBusinessCase())
    {
      // event.businessCase.getState() == BusinessState.DONE covered by
      // 'preventBusinessCaseWithCaseMapFromBeeingDone'
      return;
    }
    ICaseMapBusinessCase caseMapBusinessCase = ICaseMapBusinessCase.of(event.caze.getBusinessCase());
    if (caseMapBusinessCase != null)
    {
      caseMapEventRepo.createProcessEndedEvent(event.caze);
    }
  }

  @Handler
  public void preventBusinessCaseWithCaseMapFromBeeingDestroyed(BusinessCaseDestroyRequestEvent event)
  {
    preventIfCaseMapExists(event);
  }

  @Handler
  public void preventBusinessCaseWithCaseMapFromBeeingDone(BusinessCaseDoneRequestEvent event)
  {
    preventIfCaseMapExists(event);
  }

  /**
   * Shared by the destroy and done handlers; both requests are blocked for any business case with
   * a case map.
   */
  private void preventIfCaseMapExists(AbstractBusinessCaseRequestEvent event)
  {
    var caseMapBusinessCase = ICaseMapBusinessCase.of(event.businessCase);
    if (caseMapBusinessCase != null)
    {
      event.preventDefaultAction();
    }
  }

}
