/*
 * Presents a NodeS node as a WebserviceEnd, with no members beyond its constructor.
 */
package ch.veltavan.ivy.process.model.simpl.event.end;

import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class WebserviceEndS extends NodeS implements WebserviceEnd {

  /**
   * Hands node unchanged to the NodeS constructor.
   */
  public WebserviceEndS(NodeS.ProcessNode node) {
    super(node);
  }
}
