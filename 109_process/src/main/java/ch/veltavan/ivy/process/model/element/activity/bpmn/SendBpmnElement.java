package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Send BPMN element.
 */
public interface SendBpmnElement extends EmbeddedProcessElement {

}
