/*
 * Presents a NodeS node as a CallSubEnd, adding no fields or logic.
 */
package ch.veltavan.ivy.process.model.simpl.event.end;

import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class CallSubEndS extends NodeS implements CallSubEnd {

  /**
   * Hands node unchanged to the NodeS constructor.
   */
  public CallSubEndS(NodeS.ProcessNode node) {
    super(node);
  }
}
