/*
 * Reads the business case and user token through providers on each call, so an injected instance
 * follows whatever case and token are current. getCaseMapService returns new instances whose
 * providers are lambdas fixed to one case, and optionally one token. Stage and side-step queries
 * wrap the case with ICaseMapBusinessCase. They return null or an empty list when there is no case
 * or the wrapper is null. find() builds a new CaseMapFinder that shares this instance's business
 * case provider.
 */
package ch.veltavan.ivy.casemap.runtime.internal;

import ch.veltavan.ivy.casemap.runtime.ICaseMapFinder;
import ch.veltavan.ivy.casemap.runtime.ICaseMapService;
import ch.veltavan.ivy.casemap.runtime.internal.model.StartableSideStep;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStartableSideStep;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Casemap runtime API, obtain a service with e.g. 
 * {@code ICaseMapService.current()}, or 
 * {@code @Inject ICaseMapService casemapService}
 * 
 */
public class CaseMapService implements ICaseMapService {

  private final Provider<IBusinessCase> businessCaseProvider;

  private final Provider<IUserToken> userTokenProvider;

  @Inject
  public CaseMapService(Provider<IBusinessCase> businessCaseProvider, Provider<IUserToken> userTokenProvider) {
    this.businessCaseProvider = businessCaseProvider;
    this.userTokenProvider = userTokenProvider;
  }

  @Override
  public ICaseMapService getCaseMapService(IBusinessCase businessCase) {
    // This variant keeps this instance's token provider, so the token is still resolved on each
    // call; only the case is fixed.
    return new CaseMapService(() -> businessCase, userTokenProvider);
  }

  @Override
  public ICaseMapService getCaseMapService(IBusinessCase businessCase, IUserToken userToken) {
    return new CaseMapService(() -> businessCase, () -> userToken);
  }

  @Override
  public ICaseMapFinder find() {
    return new CaseMapFinder(businessCaseProvider);
  }

  @Override
  @Deprecated(since = "7.2", forRemoval = true)
  public ICaseMap findCaseMap() {
    return find().current();
  }

  @Override
  public IStage findCurrentStage() {
    final ICaseMapBusinessCase caseMapBusinessCase = getCaseMapBusinessCase();
    if (caseMapBusinessCase == null) {
      return null;
    }
    return caseMapBusinessCase.findCurrentStage();
  }

  @Override
  public List<IStartableSideStep> findStartableSideSteps() {
    ICaseMapBusinessCase caseMapBusinessCase = getCaseMapBusinessCase();
    if (caseMapBusinessCase == null) {
      // Callers always get a list, never null, even when there is no case or no current stage.
      return Collections.emptyList();
    }

    IStage currentStage = caseMapBusinessCase.findCurrentStage();
    if (currentStage == null) {
      return Collections.emptyList();
    }
    IUserToken userToken = userTokenProvider.get();
    IBusinessCase businessCase = businessCaseProvider.get();
    ICaseMap caseMap = caseMapBusinessCase.getCaseMap();
    // A side step is kept only if the token's user may start it and its precondition holds for
    // this case. Each one kept becomes a StartableSideStep tied to the case map and business case,
    // in the order given by getSideStepProcesses.
    return currentStage.getSideStepProcesses()
            .stream()
            .filter(s -> s.hasUserPermissionToStart(businessCase, userToken))
            .filter(s -> s.fullfillsPreCondition(businessCase))
            .map(s -> StartableSideStep.create(caseMap, s.getModel(), businessCase))
            .collect(Collectors.toList());
  }

  /**
   * Guarded here so that ICaseMapBusinessCase.of is never called with a null case.
   */
  private ICaseMapBusinessCase getCaseMapBusinessCase() {
    IBusinessCase businessCase = businessCaseProvider.get();
    if (businessCase == null) {
      return null;
    }
    return ICaseMapBusinessCase.of(businessCase);
  }

}
