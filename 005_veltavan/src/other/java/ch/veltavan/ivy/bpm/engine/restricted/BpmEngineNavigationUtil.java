package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.application.project.Project;

/**
 * Util for navigating the engine
 *
 */
public interface BpmEngineNavigationUtil {
  /**
   * Gets the engine for a given project
   * @param process
   */
  public static IBpmEngine getBpmEngine(Project process) {
    // Looks up the manager through the global injector on every call, so the injector must be set
    // up first.
    return IBpmEngineManager.instance().getBpmEngine(process);
  }

  /**
   * Gets the model service of the engine for a given project
   * @param process
   */
  public static IBpmEngineModelService getBpmModelService(Project process) {
    // Same lookup as getBpmEngine; the engine is resolved again on each call.
    return getBpmEngine(process).getModelService();
  }
}
