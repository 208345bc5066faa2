/*
 * End event of an embedded process that finds the outer element it leads to.
 */
package ch.veltavan.ivy.process.model.simpl.embedd;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;

import java.util.Optional;

public class EmbeddedEndS extends EmbeddedEventS implements EmbeddedEnd
{
  public EmbeddedEndS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public NodeElement getConnectedOuterProcessElement()
  {
    // Follows the outer sequence flow to its target; a missing flow or a missing target both give
    // null.
    return Optional.ofNullable(getConnectedOuterSequenceFlow())
            .map(SequenceFlow::getTarget).orElse(null);
  }

}
