package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Manual BPMN element.
 */
public interface ManualBpmnElement extends EmbeddedProcessElement {

}
