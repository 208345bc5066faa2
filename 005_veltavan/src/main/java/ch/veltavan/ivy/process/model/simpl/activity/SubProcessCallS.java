/*
 * Sub-process call node that only takes on the behaviour of ProcessCallS under the SubProcessCall
 * interface.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class SubProcessCallS extends ProcessCallS implements SubProcessCall
{

  public SubProcessCallS(NodeS.ProcessNode node)
  {
    super(node);
  }

}
