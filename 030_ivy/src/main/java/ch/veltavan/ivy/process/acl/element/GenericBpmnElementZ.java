/*
 * Narrows EmbeddedProcessElementZ to the generic BPMN kind; flow, shape and embedded-process
 * access are all inherited unchanged.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.GenericBpmnElement;

public class GenericBpmnElementZ extends EmbeddedProcessElementZ implements GenericBpmnElement
{
  public GenericBpmnElementZ(ZObject object)
  {
    super(object);
  }

}
