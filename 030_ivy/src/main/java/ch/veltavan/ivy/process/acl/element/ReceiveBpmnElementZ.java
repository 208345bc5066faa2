/*
 * Narrows EmbeddedProcessElementZ to the receive BPMN kind, adding nothing; all behaviour is
 * inherited from it.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ReceiveBpmnElement;

public class ReceiveBpmnElementZ extends EmbeddedProcessElementZ implements ReceiveBpmnElement
{
  public ReceiveBpmnElementZ(ZObject object)
  {
    super(object);
  }
}
