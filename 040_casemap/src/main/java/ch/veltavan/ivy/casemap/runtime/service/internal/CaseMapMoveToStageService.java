/*
 * Moves a case map business case to a given stage. It fires an after-stage event for the current
 * stage and a before-stage event for the new one, then stores the new stage id. After that it
 * starts the stage's first process to execute; if there is none, it hands over to the domain
 * service to advance further.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.runtime.internal.event.CaseMapRuntimeEventPublisher;
import ch.veltavan.ivy.casemap.runtime.internal.handler.CaseMapException;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import jakarta.inject.Inject;

class CaseMapMoveToStageService
{

  @Inject
  private CaseMapDomainService caseMapServices;

  void moveToStage(ICaseMapBusinessCase caseMapBusinessCase, StageId newStageId)
  {
    // Resolved first, so an unknown stage id throws CaseMapException before any event fires or the
    // stage id changes.
    var newStage = getStage(caseMapBusinessCase.getCaseMap(), newStageId);
    var eventPublisher = new CaseMapRuntimeEventPublisher(caseMapBusinessCase.getCaseMap());
    // The current stage is read before the stage id is overwritten, so the after-stage event names
    // the stage being left.
    eventPublisher.fireAfterStageEvent(caseMapBusinessCase.findCurrentStage().getModel());
    eventPublisher.fireBeforeStageEvent(newStage.getModel());
    caseMapBusinessCase.getBusinessCase().setStageIdInternal(newStageId);
    var processToExecute = newStage.findFirstProcessToExecute(caseMapBusinessCase.getBusinessCase());
    if (processToExecute != null)
    {
      caseMapServices.startProcess(caseMapBusinessCase, processToExecute);
    }
    else
    {
      // A stage with nothing to execute is passed through rather than becoming the current stage.
      caseMapServices.moveToNextStage(caseMapBusinessCase);
    }
  }

  private IStage getStage(final ICaseMap caseMap, StageId stageId)
  {
    IStage stage = caseMap.findStage(stageId);
    if (stage == null)
    {
      throw new CaseMapException("Move to stage '" + stageId + "' failed, because stage does not exist.");
    }
    return stage;
  }

}
