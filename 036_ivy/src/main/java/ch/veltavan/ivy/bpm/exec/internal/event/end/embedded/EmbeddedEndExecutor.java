/*
 * Ends an embedded sub-process by returning the incoming data object itself as the result, without
 * reading the config or the execution context.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.embedded;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedEndEventExecutor;

class EmbeddedEndExecutor implements IEmbeddedEndEventExecutor<EmbeddedEndConfig> {

  @Override
  public Object execute(EmbeddedEndConfig config, Object in, IBpmnExecutionContext context) {
    return in;
  }
}
