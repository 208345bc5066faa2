/*
 * Trigger call node that adds nothing to ProcessCallS beyond implementing TriggerCall.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class TriggerCallS extends ProcessCallS implements TriggerCall
{

  public TriggerCallS(NodeS.ProcessNode node)
  {
    super(node);
  }

}
