/*
 * Presents a NodeS node as a TaskEnd; all its behavior comes from NodeS.
 */
package ch.veltavan.ivy.process.model.simpl.event.end;

import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class TaskEndS extends NodeS implements TaskEnd {

  /**
   * Hands node unchanged to the NodeS constructor.
   */
  public TaskEndS(NodeS.ProcessNode node) {
    super(node);
  }
}
