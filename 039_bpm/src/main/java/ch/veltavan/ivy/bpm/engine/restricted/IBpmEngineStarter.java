/*
 * Starts an engine for a process model version and is set on the engine manager.
 */
package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;

public interface IBpmEngineStarter {

  void startBpmEngine(IProcessModelVersion processModelVersion);

}
