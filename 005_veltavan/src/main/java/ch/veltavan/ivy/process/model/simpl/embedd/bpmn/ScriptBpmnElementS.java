/*
 * Script BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.ScriptBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class ScriptBpmnElementS extends EmbeddedProcessElementS implements ScriptBpmnElement
{

  public ScriptBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
