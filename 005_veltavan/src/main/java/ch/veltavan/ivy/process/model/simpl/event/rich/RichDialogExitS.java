/*
 * Process-model node implementing RichDialogExit; it hands its process node to NodeS and adds no
 * state or behaviour of its own.
 */
package ch.veltavan.ivy.process.model.simpl.event.rich;

import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogExit;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class RichDialogExitS extends NodeS implements RichDialogExit {

  public RichDialogExitS(NodeS.ProcessNode node) {
    super(node);
  }
}
