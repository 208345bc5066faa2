/*
 * Narrows EmbeddedProcessElementZ to the manual BPMN kind, adding nothing; all behaviour is
 * inherited from it.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ManualBpmnElement;

public class ManualBpmnElementZ extends EmbeddedProcessElementZ implements ManualBpmnElement
{
  public ManualBpmnElementZ(ZObject object)
  {
    super(object);
  }

}
