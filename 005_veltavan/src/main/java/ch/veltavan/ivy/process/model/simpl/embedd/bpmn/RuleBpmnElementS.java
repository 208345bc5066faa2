/*
 * Rule BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.RuleBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class RuleBpmnElementS extends EmbeddedProcessElementS implements RuleBpmnElement
{

  public RuleBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
