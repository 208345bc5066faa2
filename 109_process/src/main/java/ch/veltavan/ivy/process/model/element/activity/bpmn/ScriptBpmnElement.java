package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Script BPMN element.
 */
public interface ScriptBpmnElement extends EmbeddedProcessElement {

}
