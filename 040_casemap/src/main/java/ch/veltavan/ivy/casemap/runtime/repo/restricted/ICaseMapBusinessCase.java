package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.repo.internal.CaseMapBusinessCaseRepository;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import java.util.List;

public interface ICaseMapBusinessCase
{
  long getId();

  ICaseMap getCaseMap();

  IBusinessCase getBusinessCase();

  IStage findCurrentStage();

  List<ICaseMapEvent> events();

  /**
   * Finds the corresponding casemap business case to a business case.
   * @param businessCase any business case
   * @return the caseMapBusinessCase or {@code null} if not existing.
   */
  public static ICaseMapBusinessCase of(IBusinessCase businessCase) {
    API.checkParameterNotNull(businessCase, "businessCase");
    // The lookup key is the business case id; the result is null when no case map business case
    // exists for it.
    return CaseMapBusinessCaseRepository.getInstance().find(businessCase.getId());
  }
}
