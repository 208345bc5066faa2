/*
 * Contract for building a BPM engine from a process model version; without an explicit module
 * binding, Guice supplies NewBpmEngineFactory.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

import com.google.inject.ImplementedBy;

/**
 * Instance factory for BpmEngines.
 */
@ImplementedBy(NewBpmEngineFactory.class)
public interface IBpmEngineFactory
{
  IBpmEngine create(IProcessModelVersion pmv);
}
