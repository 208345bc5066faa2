/*
 * Base for events inside an embedded process that stand for a sequence flow of the enclosing
 * process. The link is stored as field ids in the schema's parentConnector and is resolved to a
 * PID created as a child of the root process PID. When the parent is not an embedded process, both
 * getters return null.
 */
package ch.veltavan.ivy.process.model.simpl.embedd;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Objects;
import java.util.Optional;

public abstract class EmbeddedEventS extends NodeS implements EmbeddedEvent {

  
  public EmbeddedEventS(ProcessNode node) {
    super(node);
  }

  @Override
  public SequenceFlow getConnectedOuterSequenceFlow() {
    // Searches the parent process's sequence flows by PID and returns null when none matches.
    if (parent instanceof EmbeddedProcess embed) {
      var outer = getConnectedOuterFlowRef();
      return embed.getParentProcess().getSequenceFlows().stream()
        .filter(f -> Objects.equals(f.getPid(), outer))
        .findFirst().orElse(null);
    }
    return null;
  }

  @Override
  public void setConnectedOuterFlowRef(PID outer) {
    // A null PID stores a null reference, which clears the link.
    String ref = Optional.ofNullable(outer).map(PID::getFieldIds).orElse(null);
    getSchema().parentConnector = ref;
  }

  @Override
  public PID getConnectedOuterFlowRef() {
    if (parent instanceof EmbeddedProcess embed) {
      var upper = embed.getParentProcess();
      // The PID is built under the root process even when the event is nested several levels deep.
      var flowRef = upper.getRootProcess().getPid().createChild(getSchema().parentConnector);
      return flowRef;
    }
    return null;
  }

}
