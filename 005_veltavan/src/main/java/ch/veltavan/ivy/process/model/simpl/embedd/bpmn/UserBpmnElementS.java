/*
 * User BPMN activity in an embedded process; the schema check and all behaviour come from
 * EmbeddedProcessElementS.
 */
package ch.veltavan.ivy.process.model.simpl.embedd.bpmn;

import ch.veltavan.ivy.process.model.element.activity.bpmn.UserBpmnElement;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;

public class UserBpmnElementS extends EmbeddedProcessElementS implements UserBpmnElement
{

  public UserBpmnElementS(ProcessNode node)
  {
    super(node);
  }

}
