/*
 * Declares accessors for an embedded event's outer links: the outer sequence flow and the outer
 * node element it connects to.
 */
package ch.veltavan.ivy.process.model.element.event;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.ProcessElement;

public interface EmbeddedEvent extends ProcessElement
{
  public SequenceFlow getConnectedOuterSequenceFlow();

  public NodeElement getConnectedOuterProcessElement();
}
