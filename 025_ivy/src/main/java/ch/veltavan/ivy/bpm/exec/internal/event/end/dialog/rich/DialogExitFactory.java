/*
 * Makes each RichDialogExit element run DialogExitExecutor without a configuration object,
 * matching that executor's Void config type. The class returned by getElementType decides which
 * elements this factory handles.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogExit;

public class DialogExitFactory extends AbstractBpmnElementExecutionFactory<RichDialogExit> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogExit endElement) {
    return BpmnElementMetaInfo.create(null, DialogExitExecutor.class);
  }
  
  @Override
  protected Class<RichDialogExit> getElementType() {
    return RichDialogExit.class;
  }
}
