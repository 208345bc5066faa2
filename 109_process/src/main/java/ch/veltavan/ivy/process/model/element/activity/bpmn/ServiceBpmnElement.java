package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Service BPMN element.
 */
public interface ServiceBpmnElement extends EmbeddedProcessElement {

}
