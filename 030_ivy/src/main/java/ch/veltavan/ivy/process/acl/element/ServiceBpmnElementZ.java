/*
 * Narrows EmbeddedProcessElementZ to the service BPMN kind, adding nothing; all behaviour is
 * inherited from it.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ServiceBpmnElement;

public class ServiceBpmnElementZ extends EmbeddedProcessElementZ implements ServiceBpmnElement
{
  public ServiceBpmnElementZ(ZObject object)
  {
    super(object);
  }

}
