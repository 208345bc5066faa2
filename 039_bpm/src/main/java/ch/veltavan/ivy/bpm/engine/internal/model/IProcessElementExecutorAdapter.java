package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Bridge between the engine and the executor of one element type.
 */
public interface IProcessElementExecutorAdapter
{
  /**
   * Invoked every time it is needed to enter the execution of a process element, starting 
   * by an entry path.
   */
  ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError;

  /**
   * Executes the process element for a token arriving at the given input.
   */
  ExecutionResult execute(ProcessElementInput incoming, ProcessToken processToken, ExecutionContext executionContext) throws BpmError;
}
