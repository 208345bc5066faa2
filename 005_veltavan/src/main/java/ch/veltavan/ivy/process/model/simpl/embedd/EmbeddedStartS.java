/*
 * Start event of an embedded process that finds the outer element leading into it.
 */
package ch.veltavan.ivy.process.model.simpl.embedd;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;

import java.util.Optional;

public class EmbeddedStartS extends EmbeddedEventS implements EmbeddedStart
{
  public EmbeddedStartS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public NodeElement getConnectedOuterProcessElement()
  {
    // Follows the outer sequence flow back to its source; a missing flow or a missing source both
    // give null.
    return Optional.ofNullable(getConnectedOuterSequenceFlow())
            .map(Connector::getSource).orElse(null);
  }

}
