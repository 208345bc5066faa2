/*
 * Starts an embedded sub process by handing the outer process data straight through, so no copy or
 * mapping happens.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.embedded;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedStartEventExecutor;

class EmbeddedStartExecutor implements IEmbeddedStartEventExecutor<EmbeddedStartConfig> {

  @Override
  public Object createProcessData(EmbeddedStartConfig config, Object outerIn, IBpmnExecutionContext context) {
    return outerIn;
  }

}
