package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

public class EmbeddedStartZ extends ProcessElementZ implements EmbeddedStart
{
  public EmbeddedStartZ(ZObject legacyGate)
  {
    super(legacyGate);
  }

  /**
   * Retrieves the outer sequence flow which is connected to this gate.
   * @return the connected outer flow or null if there is none
   */
  public SequenceFlow getConnectedOuterSequenceFlow()
  {
    // Only a parent that is an EmbeddedProcessElement has outer incoming flows. Any other parent
    // gives null.
    BaseElement element = getParent();
    if (element instanceof EmbeddedProcessElement)
    {
      EmbeddedProcessElement embedded = (EmbeddedProcessElement)element;
      List<SequenceFlow> incoming = embedded.getIncoming();
      return findFirstFlowConnectedToGate(incoming, (EmbeddedEvent) this);
    }
    return null;
  }

  public NodeElement getConnectedOuterProcessElement()
  {
    SequenceFlow connectedFlow = getConnectedOuterSequenceFlow();
    // With no connected outer flow there is no source element, so null is passed on.
    if (connectedFlow == null)
    {
      return null;
    }
    return connectedFlow.getSource();
  }

  /**
   * Returns the first match in list order and ignores later flows to the same gate. An empty list,
   * or one with no match, gives null.
   */
  public static SequenceFlow findFirstFlowConnectedToGate(List<SequenceFlow> flows, EmbeddedEvent embeddedEvent)
  {
    for (SequenceFlow flow : flows)
    {
      if (flow.isConnnectedTo(embeddedEvent))
      {
        return flow;
      }
    }
    return null;
  }

  @Override
  protected String getOutgoingPort()
  {
    return Aspects.MAIN;
  }

  /**
   * The legacy model stores no reference: the outer flow follows from the gate it is connected to.
   */
  @Override
  public PID getConnectedOuterFlowRef()
  {
    SequenceFlow flow = getConnectedOuterSequenceFlow();
    return flow == null ? null : flow.getPid();
  }

  @Override
  public void setConnectedOuterFlowRef(PID pid)
  {
    // nothing to store, see getConnectedOuterFlowRef
  }
}
