/*
 * Generic BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.GenericBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class GenericBpmnElementS extends EmbeddedProcessElementS implements GenericBpmnElement
{

  public GenericBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
