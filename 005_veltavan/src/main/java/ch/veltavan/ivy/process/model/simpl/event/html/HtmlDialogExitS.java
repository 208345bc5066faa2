/*
 * Presents a NodeS node as an HtmlDialogExit; the class holds no state of its own.
 */
package ch.veltavan.ivy.process.model.simpl.event.html;

import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class HtmlDialogExitS extends NodeS implements HtmlDialogExit {

  /**
   * Hands node unchanged to the NodeS constructor.
   */
  public HtmlDialogExitS(NodeS.ProcessNode node) {
    super(node);
  }
}
