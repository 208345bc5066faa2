/*
 * Maps each embedded process element to metadata that pairs an empty config with the pass-through
 * embedded executor.
 */
package ch.veltavan.ivy.bpm.exec.internal.embedded;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

public class EmbeddedProcessElementFactory extends AbstractBpmnElementExecutionFactory<EmbeddedProcessElement> {
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(EmbeddedProcessElement processElement) {
    // A fresh config is created for every element, even though it holds no state.
    var config = new EmbeddedProcessElementConfig();
    return BpmnElementMetaInfo.create(config, EmbeddedProcessElementExecutor.class);
  }

  @Override
  protected Class<EmbeddedProcessElement> getElementType() {
    return EmbeddedProcessElement.class;
  }
}
