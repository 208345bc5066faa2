/*
 * Makes each RichDialogUiSynchronization element run DialogUiSynchronizationExecutor. Unlike the
 * end factories, it creates a fresh empty DialogUiSynchronizationConfig per element and passes it
 * as the config, matching the executor's declared config type. getElementType selects the handled
 * element class.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.intermediate.dialog.rich.RichDialogUiSynchronization;

public class DialogUiSynchronizationFactory extends AbstractBpmnElementExecutionFactory<RichDialogUiSynchronization> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogUiSynchronization processElement) {
    DialogUiSynchronizationConfig config = new DialogUiSynchronizationConfig();
    return BpmnElementMetaInfo.create(config, DialogUiSynchronizationExecutor.class);
  }

  @Override
  protected Class<RichDialogUiSynchronization> getElementType() {
    return RichDialogUiSynchronization.class;
  }
}
