package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * User BPMN element.
 */
public interface UserBpmnElement extends EmbeddedProcessElement {

}
