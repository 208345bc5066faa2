package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.service.ProjectService;
import ch.veltavan.ivy.bpm.engine.history.EngineHistory;
import ch.veltavan.ivy.bpm.engine.internal.BpmEngineProvider;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IBpmEngineDebugger;
import ch.veltavan.ivy.bpm.engine.restricted.mock.IMockContext;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

import com.google.inject.ProvidedBy;

/**
 * The ivy API to the process engine.
 */
@ProvidedBy(BpmEngineProvider.class)
public interface IBpmEngine extends ProjectService {
  /**
   * A plain string key whose value equals its own name; changing the value affects every place
   * that compares against the literal text.
   */
  String RETRY_JOINING_TASKS = "RETRY_JOINING_TASKS";

  /**
   * Gets the model service
   */
  IBpmEngineModelService getModelService();

  /**
   * the ivy engine {@link EngineHistory history} API
   * @return history adapter
   */
  EngineHistory history();

  /**
   * Gets the current debugger
   */
  IBpmEngineDebugger getDebugger();

  /**
   * Sets the debugger
   * @param debugger
   */
  void setDebugger(IBpmEngineDebugger debugger);

  /**
   * Opens a context for a mock call
   */
  IMockContext openMockContext();

  /**
   * Handles a ivy request
   * @param ivyRequest
   * @param ivyResponse
   * @throws RequestException
   */
  void handleRequest(IRequest ivyRequest, IResponse ivyResponse) throws RequestException;

  /**
   * Returns the engine for the given {@link Project}
   * @param project process
   *
   * @return {@link IBpmEngine} for the given {@link Project}
   */
  public static IBpmEngine of(Project project) {
    // Same lookup as BpmEngineNavigationUtil.getBpmEngine. The manager is resolved from the global
    // injector on each call and the lookup is delegated to it.
    return IBpmEngineManager.instance().getBpmEngine(project);
  }
}
