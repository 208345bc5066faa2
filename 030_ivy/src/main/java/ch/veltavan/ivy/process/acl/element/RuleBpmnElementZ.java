/*
 * Narrows EmbeddedProcessElementZ to the rule BPMN kind, adding nothing; all behaviour is
 * inherited from it.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.RuleBpmnElement;

public class RuleBpmnElementZ extends EmbeddedProcessElementZ implements RuleBpmnElement
{
  public RuleBpmnElementZ(ZObject object)
  {
    super(object);
  }
}
