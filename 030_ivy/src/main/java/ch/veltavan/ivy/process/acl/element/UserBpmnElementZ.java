/*
 * Narrows EmbeddedProcessElementZ to the user BPMN kind, adding nothing; all behaviour is
 * inherited from it.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.UserBpmnElement;

public class UserBpmnElementZ extends EmbeddedProcessElementZ implements UserBpmnElement
{
  public UserBpmnElementZ(ZObject object)
  {
    super(object);
  }
}
