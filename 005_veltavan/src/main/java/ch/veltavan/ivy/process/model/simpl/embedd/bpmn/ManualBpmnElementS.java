/*
 * Manual BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.ManualBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class ManualBpmnElementS extends EmbeddedProcessElementS implements ManualBpmnElement
{

  public ManualBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
