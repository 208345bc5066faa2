/*
 * Gives engine code the execution models, by process id or without one, and the engine that owns a
 * given model.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

public interface IEngineExecutionModelAdapter
{
  ExecutionModel getExecutionModel(Long processId);

  ExecutionModel getExecutionModel();

  IBpmEngine getEngineOf(ExecutionModel model);
}
