/*
 * Presents a NodeS node as an HtmlDialogEnd; NodeS supplies all behavior and this class adds none.
 */
package ch.veltavan.ivy.process.model.simpl.event.html;

import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class HtmlDialogEndS extends NodeS implements HtmlDialogEnd {

  /**
   * Hands node unchanged to the NodeS constructor.
   */
  public HtmlDialogEndS(NodeS.ProcessNode node) {
    super(node);
  }
}
