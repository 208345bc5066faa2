/*
 * Narrows EmbeddedProcessElementZ to the send BPMN kind, adding nothing; all behaviour is
 * inherited from it.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.SendBpmnElement;

public class SendBpmnElementZ extends EmbeddedProcessElementZ implements SendBpmnElement
{
  public SendBpmnElementZ(ZObject object)
  {
    super(object);
  }

}
