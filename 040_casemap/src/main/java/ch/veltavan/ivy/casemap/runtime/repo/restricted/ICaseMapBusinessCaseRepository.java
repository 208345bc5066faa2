/*
 * Storage contract that links a workflow business case to the case map it runs. Guice binds it by
 * default to CaseMapBusinessCaseRepository.
 */
package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.repo.internal.CaseMapBusinessCaseRepository;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import com.google.inject.ImplementedBy;

@ImplementedBy(CaseMapBusinessCaseRepository.class)
public interface ICaseMapBusinessCaseRepository
{

  ICaseMapBusinessCase create(IBusinessCase bc, ICaseMap caseMap);

  ICaseMapBusinessCase find(long businessCaseId);

  boolean hasBusinessCases(ICaseMap caseMap);

  long count();

  /**
   * Resolves the repository from the global injector on each call, so nothing is cached here.
   */
  static ICaseMapBusinessCaseRepository instance() {
    return DiCore.getGlobalInjector().getInstance(ICaseMapBusinessCaseRepository.class);
  }
}
