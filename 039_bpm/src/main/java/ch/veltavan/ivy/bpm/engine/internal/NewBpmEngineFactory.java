/*
 * Singleton factory that hands its field-injected engine manager to every BpmEngine it builds.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class NewBpmEngineFactory implements IBpmEngineFactory
{
  @Inject
  private BpmEngineManager bpmEngineManager;

  @Override
  public IBpmEngine create(IProcessModelVersion processModelVersion)
  {
    // Each call constructs a new engine, so two calls with the same version return distinct
    // instances.
    return new BpmEngine(bpmEngineManager, processModelVersion);
  }
}
