/*
 * Receive BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.ReceiveBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class ReceiveBpmnElementS extends EmbeddedProcessElementS implements ReceiveBpmnElement
{

  public ReceiveBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
