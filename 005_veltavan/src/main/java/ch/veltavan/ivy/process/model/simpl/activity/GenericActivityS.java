/*
 * Generic activity node with no properties beyond those handled by the NodeS base.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.GenericActivity;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class GenericActivityS extends NodeS implements GenericActivity
{

  public GenericActivityS(ProcessNode node)
  {
    super(node);
  }

}
