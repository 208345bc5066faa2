/*
 * Context handed to executors; it exposes one process element.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

public interface IBpmnExecutionContext
{

  IProcessElement getProcessElement();
  
}
