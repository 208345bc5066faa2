package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.history.EngineHistory;
import ch.veltavan.ivy.bpm.engine.internal.BpmEngineProvider;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IBpmEngineDebugger;
import ch.veltavan.ivy.bpm.engine.restricted.history.IEngineHistory;
import ch.veltavan.ivy.bpm.engine.restricted.mock.IMockContext;
import ch.veltavan.ivy.enginemanagerbase.IEngine;
import ch.veltavan.ivy.request.IRequestHandler;

import com.google.inject.ProvidedBy;

/**
 * The ivy Bpm Engine which executes ivy processes.
 */
@ProvidedBy(BpmEngineProvider.class)
public interface IBpmEngine extends IRequestHandler, IEngine {
  /**
   * The initial engine property for the delta version.
   */
  String RETRY_JOINING_TASKS = "RETRY_JOINING_TASKS";

  /**
   * Model lookups for the version this engine runs. BpmEngineNavigationUtil reaches it through the
   * manager.
   */
  IBpmEngineModelService getModelService();

  IEngineHistory getHistory();

  /**
   * the ivy engine {@link EngineHistory history} API
   * @return history adapter
   */
  EngineHistory history();

  /**
   * The project this engine runs
   */
  Project project();

  IBpmEngineDebugger getDebugger();

  /**
   * Sets the debugger
   * @param debugger
   */
  void setDebugger(IBpmEngineDebugger debugger);

  IMockContext openMockContext();
}
