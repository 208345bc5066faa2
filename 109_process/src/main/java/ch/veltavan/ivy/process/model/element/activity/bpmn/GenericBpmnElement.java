package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Generic BPMN element.
 */
public interface GenericBpmnElement extends EmbeddedProcessElement {

}
