package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.internal.BpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.IEventPublisher;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Guice binds this interface to BpmEngineManager when no explicit binding exists, so instance()
 * returns that class by default.
 */
@ImplementedBy(BpmEngineManager.class)
public interface IBpmEngineManager extends IManager {
  /**
   * Returns the engine for the given project
   */
  IBpmEngine getBpmEngine(Project project);

  /**
   * Gets all engines
   */
  List<IBpmEngine> getBpmEngines();
  
  /**
   * Gets the event publisher
   */
  IEventPublisher getEventPublisher();

  /**
   * Gets the engine statistic observer
   */
  IExecutionStatistic getExecutionStatistic();
  
  /**
   * Requests a start of the engine
   */
  void requestEngineStart(Project project);
  
  /**
   * Handle a request
   * @param ivyRequest
   * @param ivyResponse
   * @throws RequestException
   */
  void handleRequest(IRequest ivyRequest, IResponse ivyResponse)  throws RequestException;

  /**
   * @return the instance of this {@link IBpmEngineManager}
   */
  public static IBpmEngineManager instance() {
    // Asks the global injector each time; whether the same object comes back depends on the
    // binding's scope.
    return DiCore.getGlobalInjector().getInstance(IBpmEngineManager.class);
  }
}
