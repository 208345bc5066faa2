/*
 * Makes each RichDialogEnd element run DialogEndExecutor with no configuration object. This
 * matches the Void config type that executor declares, so it receives null as its config.
 * getElementType selects the element class this factory handles.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogEnd;

public class DialogEndFactory extends AbstractBpmnElementExecutionFactory<RichDialogEnd> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogEnd endElement) {
    return BpmnElementMetaInfo.create(null, DialogEndExecutor.class);
  }
  
  @Override
  protected Class<RichDialogEnd> getElementType() {
    return RichDialogEnd.class;
  }
}
