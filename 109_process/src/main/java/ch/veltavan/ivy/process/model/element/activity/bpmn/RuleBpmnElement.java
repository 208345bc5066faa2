package ch.veltavan.ivy.process.model.element.activity.bpmn;

import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * Rule BPMN element.
 */
public interface RuleBpmnElement extends EmbeddedProcessElement {

}
