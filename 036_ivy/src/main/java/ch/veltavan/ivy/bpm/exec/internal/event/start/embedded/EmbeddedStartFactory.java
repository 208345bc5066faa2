/*
 * Registers embedded start elements and gives each a new empty config run by
 * EmbeddedStartExecutor.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.embedded;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;

public class EmbeddedStartFactory extends AbstractBpmnElementExecutionFactory<EmbeddedStart> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(EmbeddedStart startElement) {
    // The element's properties are not read; every embedded start gets an identical config.
    EmbeddedStartConfig config = new EmbeddedStartConfig();
    return BpmnElementMetaInfo.create(config, EmbeddedStartExecutor.class);
  }

  @Override
  protected Class<EmbeddedStart> getElementType() {
    return EmbeddedStart.class;
  }

}
