package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Receive BPMN element.
 */
public interface ReceiveBpmnElement extends EmbeddedProcessElement {

}
