/*
 * Executor for embedded process elements. On both entry and exit it hands the incoming process
 * data back unchanged, so the embedded boundary never transforms data.
 */
package ch.veltavan.ivy.bpm.exec.internal.embedded;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedProcessElementExecutor;

public class EmbeddedProcessElementExecutor implements IEmbeddedProcessElementExecutor<EmbeddedProcessElementConfig> {

  @Override
  public Object embeddedEntry(EmbeddedProcessElementConfig config, Object in, IBpmnExecutionContext context) {
    return in;
  }

  @Override
  public Object embeddedExit(EmbeddedProcessElementConfig config, Object in, IBpmnExecutionContext context) {
    return in;
  }

}
