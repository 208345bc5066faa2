package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

import com.google.inject.Provider;

import jakarta.inject.Inject;

/**
 * Each get() asks the manager for the engine of the current thread's process model version.
 */
public class BpmEngineProvider implements Provider<IBpmEngine> {

  @Inject
  private BpmEngineManager manager;

  @Override
  public IBpmEngine get() {
    return manager.getService(IProcessModelVersion.current());
  }

}
