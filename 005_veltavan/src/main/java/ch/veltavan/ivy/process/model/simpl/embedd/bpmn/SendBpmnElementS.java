/*
 * Send BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.SendBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class SendBpmnElementS extends EmbeddedProcessElementS implements SendBpmnElement
{

  public SendBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
