/*
 * Advances a case map business case by one stage. It looks up the stage after the current one,
 * then either moves there or finishes the case map.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;

import jakarta.inject.Inject;

public class CaseMapMoveToNextStageService
{

  @Inject
  private CaseMapDomainService caseMapServices;

  void moveToNextStage(ICaseMapBusinessCase caseMapBusinessCase)
  {
    var currentStage = caseMapBusinessCase.findCurrentStage();
    var nextStage = caseMapBusinessCase.getCaseMap().findNextStageAfter(currentStage);
    // The case map is finished when no next stage exists, or when the current stage is
    // terminating, even if a later stage exists.
    if (nextStage == null || currentStage.getModel().getIsTerminating())
    {
      caseMapServices.finishCaseMap(caseMapBusinessCase);
    }
    else
    {
      caseMapServices.moveToStage(caseMapBusinessCase, nextStage.getId());
    }
  }

}
