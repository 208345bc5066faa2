/*
 * Maps every GenericActivity element to the same meta info: an empty GenericConfig paired with
 * GenericActivityExecutor, so no property of the element affects execution.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.generic;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.activity.GenericActivity;

public class GenericActivityFactory extends AbstractBpmnElementExecutionFactory<GenericActivity> {
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(GenericActivity scriptElement) {
    // A fresh empty config for each element; the element argument is not read.
    return BpmnElementMetaInfo.create(new GenericConfig(), GenericActivityExecutor.class);
  }

  @Override
  protected Class<GenericActivity> getElementType() {
    return GenericActivity.class;
  }
}
