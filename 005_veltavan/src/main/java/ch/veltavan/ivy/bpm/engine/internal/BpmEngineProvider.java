package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

import com.google.inject.Provider;

import jakarta.inject.Inject;

/**
 * Each get() asks the manager for the injected project's engine.
 */
public class BpmEngineProvider implements Provider<IBpmEngine> {

  @Inject
  private Project project;

  @Inject
  private BpmEngineManager manager;

  @Override
  public IBpmEngine get() {
    return manager.getService(project);
  }

}
