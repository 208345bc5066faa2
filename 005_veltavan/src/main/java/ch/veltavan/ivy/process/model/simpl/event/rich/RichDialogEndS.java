/*
 * Process-model node implementing RichDialogEnd; it hands its process node to NodeS and adds no
 * state or behaviour of its own.
 */
package ch.veltavan.ivy.process.model.simpl.event.rich;

import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogEnd;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class RichDialogEndS extends NodeS implements RichDialogEnd {

  public RichDialogEndS(NodeS.ProcessNode node) {
    super(node);
  }
}
