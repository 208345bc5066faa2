/*
 * An end event inside an embedded sub process, linked to the flow that leaves the embedded element
 * on the outside. Nothing is stored for that link. Each call searches the parent's outgoing flows
 * for the one connected to this end as its gate, and the outer target and the flow reference are
 * derived from that flow.
 */
package ch.veltavan.ivy.process.acl.element.event.end;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.start.EmbeddedStartZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.value.PID;

public class EmbeddedEndZ extends ProcessElementZ implements EmbeddedEnd {

  public EmbeddedEndZ(ZObject legacyGate) {
    super(legacyGate);
  }

  @Override
  public SequenceFlow getConnectedOuterSequenceFlow() {
    // Only an end whose parent is an embedded process element has an outer flow; any other parent
    // yields null.
    BaseElement element = getParent();
    if (element instanceof EmbeddedProcessElement embedded) {
      var outgoing = embedded.getOutgoing();
      // Uses the same gate lookup as the embedded start, so both resolve their outer flows the
      // same way, and the first matching flow is the one returned.
      return EmbeddedStartZ.findFirstFlowConnectedToGate(outgoing, this);
    }
    return null;
  }

  @Override
  public NodeElement getConnectedOuterProcessElement() {
    var connectedFlow = getConnectedOuterSequenceFlow();
    if (connectedFlow == null) {
      return null;
    }
    return connectedFlow.getTarget();
  }

  @Override
  protected String getIncomingPort() {
    // Incoming connections attach to the main port.
    return Aspects.MAIN;
  }

  /**
   * The legacy model stores no reference: the outer flow follows from the gate it is connected to.
   */
  @Override
  public PID getConnectedOuterFlowRef() {
    var flow = getConnectedOuterSequenceFlow();
    return flow == null ? null : flow.getPid();
  }

  /**
   * No-op: any pid passed in is ignored, and the getter keeps deriving the reference from the
   * connected flow.
   */
  @Override
  public void setConnectedOuterFlowRef(PID pid) {
    // nothing to store, see getConnectedOuterFlowRef
  }

}
