/*
 * Dissolves an embedded subprocess into its parent process. Its inner shapes are copied into the
 * parent diagram through CopyOperator. Outer incoming flows are then moved onto the node that
 * follows each copied inner start event. Flows into each copied inner end event are moved onto the
 * outer target, and those copied events are dropped. The fields hold state for one unwrap() call,
 * and each call overwrites them.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class UnwrapOperator
{
  private final Process process;
  /**
   * Each incoming outer flow, mapped to the inner event it enters through.
   */
  private Map<SequenceFlow, NodeElement> ins;
  /**
   * Each outer target, mapped to the inner event its flow leaves from. Collectors.toMap throws
   * IllegalStateException if two outgoing flows share a target.
   */
  private Map<NodeElement, NodeElement> outs;
  private CopyOperator.Result copied;
  private List<DiagramShape> unwrapped;
  
  public UnwrapOperator(Process process)
  {
    this.process = process;
  }
  
  public Collection<DiagramShape> unwrap(EmbeddedDiagramShape embedded)
  {
    this.ins = incoming(embedded);
    this.outs = outgoing(embedded);
    
    List<DiagramShape> insiders = embedded.getEmbeddedDiagram().getShapes();
    // oldToNew is keyed by the inner nodes' PIDs. That is how the copies of the boundary events
    // are found.
    copied = CopyOperator.copy(insiders, process.getDiagram(), false);
    
    unwrapped = new ArrayList<>(copied.shapes());
    reconnectIns();
    reconnectOuts();
    
    // The embedded element is removed last, once every outer flow has been moved onto a copied
    // node.
    process.remove().element(embedded.getElement());
    return unwrapped;
  }
  
  private Map<SequenceFlow, NodeElement> incoming(EmbeddedDiagramShape embedded)
  {
    return embedded.edges().getIncoming()
            .stream()
            .map(DiagramEdge::getConnector)
            .map(SequenceFlow.class::cast)
            .collect(Collectors.toMap(Function.identity(), c -> c.getEmbeddedTarget().get()));
  }
  
  private Map<NodeElement, NodeElement> outgoing(EmbeddedDiagramShape embedded)
  {
    return embedded.edges().getOutgoing()
            .stream()
            .map(DiagramEdge::getConnector)
            .map(SequenceFlow.class::cast)
            .collect(Collectors.toMap(SequenceFlow::getTarget, c -> c.getEmbeddedSource().get()));
  }
  
  private void reconnectIns()
  {
    for (var into : ins.entrySet())
    {
      // The copy of the inner start event must have at least one outgoing connection. Otherwise
      // get(0) fails.
      var startX = copied.oldToNew().get(into.getValue().getPid());
      var newTarget = startX.getOutgoing().get(0).getTarget();
      process.connections().reconnect(into.getKey()).to(newTarget);
      unwrapped.remove(startX.getShape());
      process.remove().element(startX);
    }
  }
  
  private void reconnectOuts()
  {
    for (var out : outs.entrySet())
    {
      var endX = copied.oldToNew().get(out.getValue().getPid());
      // Every connection into the copied end event is redirected to the outer target, and then the
      // end event is removed.
      for (var outCon : endX.getIncoming())
      {
        process.connections().reconnect(outCon).to(out.getKey());
      }
      unwrapped.remove(endX.getShape());
      process.remove().element(endX);
    }
  }
  
}
