package ch.veltavan.ivy.bpm.engine.restricted.debug;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;

/**
 * Represents the debuggable runtime resource of a process element.
 */
public interface IProcessToken {

  Object getProcessData();

  Object getCallParameter();

  Object getCallResult();

  /**
   * Returns the engine-internal ProcessElement type, not the restricted model interface.
   */
  ProcessElement getCallEnd();

  Exception getError();

}
