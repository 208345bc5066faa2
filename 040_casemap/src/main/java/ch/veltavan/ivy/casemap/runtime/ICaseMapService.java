package ch.veltavan.ivy.casemap.runtime;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.casemap.runtime.internal.CaseMapService;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.model.IStartableSideStep;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Main Case Map runtime API. You can use it to navigate within the running
 * case and inspect the case state.
 * <p>
 * Obtain the current service instance with the static {@link #current()} method.
 *
 */
@PublicAPI
@ImplementedBy(CaseMapService.class)
public interface ICaseMapService {

  /**
   * Obtain the current service instance.
   *
   * @deprecated since 9.1, use {@link #current()}
   */
  @PublicAPI
  @Deprecated(since = "9.1", forRemoval = true)
  static ICaseMapService get() {
    // Deprecated alias that returns exactly what current() returns. Callers should move to
    // current() before removal.
    return ICaseMapService.current();
  }

  /**
   * Obtain the current service instance.
   * Explicitly create an instance and link
   * it with a business case with {@link #getCaseMapService(IBusinessCase)}.
   */
  @PublicAPI
  static ICaseMapService current() {
    // Resolved from the global injector on every call, not cached. Through Guice's @ImplementedBy
    // this yields CaseMapService unless a module binds another type. That instance reads the
    // business case and user token from its providers on each use. To fix the business case
    // instead, use getCaseMapService.
    return DiCore.getGlobalInjector().getInstance(ICaseMapService.class);
  }

  /**
   * Obtain a service instance bound to the given business case.
   * @return a case map service instance that uses the user token of this service
   */
  @PublicAPI
  ICaseMapService getCaseMapService(IBusinessCase businessCase);

  /**
   * Obtain a service instance that uses the given {@link IUserToken}.
   * @return a case map service instance that has a reference to the given user token
   */
  @PublicAPI
  ICaseMapService getCaseMapService(IBusinessCase businessCase, IUserToken token);

  /**
   * Provide access to find a case map runtime model
   */
  @PublicAPI
  ICaseMapFinder find();

  /**
   * Finds the currently active case map.
   * @return a case map or <code>null</code> if current businessCase does not relate to a case map.
   * @deprecated use <code>find().current()</code>, see {@link ICaseMapService#find()}.
   */
  @PublicAPI
  @Deprecated(since = "7.2", forRemoval = true)
  ICaseMap findCaseMap();

  /**
   * Determines the current stage of the {@link ICaseMap}.
   *
   * @return the current stage. May be null if the business case is null or
   *         does not relate to a case map.
   */
  @PublicAPI
  IStage findCurrentStage();

  /**
   * Retrieves a list of startable side-step processes in the current stage,
   * i.e. those the user has permission to start and whose precondition is
   * fulfilled. If no such processes are available, the method returns an
   * empty list.
   */
  @PublicAPI
  List<IStartableSideStep> findStartableSideSteps();

}
