/*
 * Narrows EmbeddedProcessElementZ to the script BPMN kind, adding nothing; all behaviour is
 * inherited from it.
 */
package ch.veltavan.ivy.process.acl.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ScriptBpmnElement;

public class ScriptBpmnElementZ extends EmbeddedProcessElementZ implements ScriptBpmnElement
{
  public ScriptBpmnElementZ(ZObject object)
  {
    super(object);
  }
}
