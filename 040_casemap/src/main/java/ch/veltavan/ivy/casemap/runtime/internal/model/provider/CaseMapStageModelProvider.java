/*
 * Resolves a stage's name for a business case by finding the case-map business case by id in the
 * repository singleton, then the stage within its case map.
 */
package ch.veltavan.ivy.casemap.runtime.internal.model.provider;

import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.repo.internal.CaseMapBusinessCaseRepository;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;
import ch.veltavan.ivy.workflow.restricted.businesscase.IStageModelProvider;

public class CaseMapStageModelProvider implements IStageModelProvider
{

  @Override
  public String getName(long businessCaseId, StageId stageId)
  {
    ICaseMapBusinessCase caseMapBusinessCase = CaseMapBusinessCaseRepository.getInstance().find(businessCaseId);
    // An unknown business case id or stage id yields null rather than an exception.
    if (caseMapBusinessCase == null)
    {
      return null;
    }
    IStage stage = caseMapBusinessCase.getCaseMap().findStage(stageId);
    if (stage == null)
    {
      return null;
    }
    return stage.getName();
  }

}
