/*
 * Builds execution meta info for CallSubEnd elements by pairing an empty CallEndConfig with
 * CallEndExecutor, which does the work at runtime.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.call;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;

public class CallEndFactory extends AbstractBpmnElementExecutionFactory<CallSubEnd> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(CallSubEnd endElement) {
    // Nothing is read from endElement, because the executor takes its mapping from the call
    // start's config.
    var config = new CallEndConfig();
    return BpmnElementMetaInfo.create(config, CallEndExecutor.class);
  }

  @Override
  protected Class<CallSubEnd> getElementType() {
    return CallSubEnd.class;
  }
}
