/*
 * Service BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.ServiceBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class ServiceBpmnElementS extends EmbeddedProcessElementS implements ServiceBpmnElement
{

  public ServiceBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
