/*
 * Executes a generic activity as a pass-through: the input object comes back unchanged, and config
 * and context are ignored.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.generic;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;

class GenericActivityExecutor implements ISimpleActivityExecutor<GenericConfig> {
  @Override
  public Object execute(GenericConfig config, Object in, IBpmnExecutionContext context) {
    return in;
  }
}
