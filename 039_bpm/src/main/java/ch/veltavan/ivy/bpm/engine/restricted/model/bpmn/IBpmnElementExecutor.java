package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

/**
 * Common type bound for every executor; C is the element's configuration type.
 */
public interface IBpmnElementExecutor<C>
{
  // base marker interface
}
