/*
 * Builds execution meta info for EmbeddedEnd elements by pairing an empty EmbeddedEndConfig with
 * EmbeddedEndExecutor; nothing is read from the element itself.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.embedded;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;

public class EmbeddedEndFactory extends AbstractBpmnElementExecutionFactory<EmbeddedEnd> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(EmbeddedEnd endElement) {
    // The config stays empty because the executor passes the data through without needing any
    // settings.
    var config = new EmbeddedEndConfig();
    return BpmnElementMetaInfo.create(config, EmbeddedEndExecutor.class);
  }

  @Override
  protected Class<EmbeddedEnd> getElementType() {
    return EmbeddedEnd.class;
  }
}
