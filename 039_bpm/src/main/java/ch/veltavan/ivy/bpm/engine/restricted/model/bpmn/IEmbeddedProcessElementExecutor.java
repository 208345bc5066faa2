package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Wraps an embedded subprocess: embeddedEntry runs before it starts, and embeddedExit runs after
 * its flow is done. Each returns process data.
 */
public interface IEmbeddedProcessElementExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Executed before the embedded sub process is started.
   */
  Object embeddedEntry(C element, Object processData, IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Executed when the embedded sub process flow is done.
   */
  Object embeddedExit(C element,  Object processData, IBpmnExecutionContext bpmnContext) throws BpmError;
}
