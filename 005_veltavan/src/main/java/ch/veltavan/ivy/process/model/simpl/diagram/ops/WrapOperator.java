/*
 * Moves a selection of shapes into a new embedded subprocess added to the same process. The
 * wrapper is centred on the selection's combined bounds. Edges crossing the selection are recorded
 * before the selection is copied into the wrapper's inner diagram. Each crossing edge is then
 * routed through the wrapper. An inner event links it to the copy of its original node. Last, the
 * original elements are removed from the outer process.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Wraps all specified elements into a new embedded node
 */
public class WrapOperator
{ 
  private final Process process;

  /**
   * Edges with exactly one end in the selection, split by direction.
   */
  private record OuterEdges(List<DiagramEdge> incoming, List<DiagramEdge> outgoing)
  {
  }
  
  public WrapOperator(Process process)
  {
    this.process = process;
  }
  
  public EmbeddedDiagramShape wrap(Collection<DiagramShape> shapes)
  {
    EmbeddedProcessElement wrapper = process.add().element(EmbeddedProcessElement.class);
    Bounds box = combine(shapes);
    // Centring uses the box that encloses every selected shape.
    wrapper.getShape().moveTo(box.getCenter());
    
    // Collected before copying and removal, while the originals still carry their edges.
    OuterEdges edges = findOuterEdges(shapes);
    
    CopyOperator.Result copyied = CopyOperator.copy(shapes, wrapper.getEmbeddedProcess().getDiagram(), false);
    
    reconnectOuterEdges(wrapper, edges, copyied);
    removeWrapped(shapes);    
    
    return wrapper.getShape();
  }
  
  private static Bounds combine(Collection<DiagramShape> shapes)
  {
    // An empty collection throws NoSuchElementException here. The first shape is combined again
    // inside the loop.
    Bounds box = shapes.iterator().next().getBounds();
    for (DiagramShape shape : shapes)
    {
      box.combine(shape.getBounds());
    }
    return box;
  }
  
  private OuterEdges findOuterEdges(Collection<DiagramShape> shapes)
  {
    var wrapIn = shapes.stream().map(DiagramArtefact::getPid).toList();
    var incoming = new ArrayList<DiagramEdge>();
    var outgoing = new ArrayList<DiagramEdge>();
    for (var shape : shapes)
    {
      // Edges between two selected shapes are copied along inside. Only edges whose other end lies
      // outside are kept.
      incoming.addAll(shape.edges().getIncoming().stream().
              filter(in -> !wrapIn.contains(in.getSource().getPid())).
              toList());
      outgoing.addAll(shape.edges().getOutgoing().stream().
              filter(out -> !wrapIn.contains(out.getTarget().getPid())).
              toList());
    }
    return new OuterEdges(incoming, outgoing);
  }
  
  private void reconnectOuterEdges(EmbeddedProcessElement wrapper, OuterEdges edges, CopyOperator.Result copyied)
  {
    EmbeddedProcess inner = wrapper.getEmbeddedProcess();
    for (var in : edges.incoming())
    {
      // Each incoming flow is kept and retargeted to the wrapper. Its inner start event is moved
      // to the outer source's position and connected to the copy of the original target.
      var replaced = copyied.oldToNew().get(in.getTarget().getPid());
      var flow = (SequenceFlow)in.getConnector();
      process.connections().reconnect(flow).to(wrapper);
      EmbeddedEvent startX = flow.getEmbeddedTarget().get();
      startX.getShape().moveTo(in.getSource().getBounds().getCenter());
      inner.connections().connect(startX, replaced);
    }
    for (var out : edges.outgoing())
    {
      // Each outgoing edge gets a new wrapper-to-target connection instead. Its inner end event
      // sits at the outer target's position and is fed from the copy of the original source.
      var outer = process.search().type(NodeElement.class).pid(out.getTarget().getPid()).findOne();
      SequenceFlow toTarget = (SequenceFlow) process.connections().connect(wrapper, outer);
      EmbeddedEvent endX = toTarget.getEmbeddedSource().get();
      DiagramShape outerShape = out.getDiagram().getShape(out.getTarget().getPid());
      endX.getShape().moveTo(outerShape.getBounds().getCenter());
      var replaced = copyied.oldToNew().get(out.getSource().getPid());
      inner.connections().connect(replaced, endX);
    }
  }
  
  private void removeWrapped(Collection<DiagramShape> shapes)
  {
    for (DiagramShape shape : shapes)
    {
      // Boundary events are skipped when removing. Only other elements are removed explicitly.
      if (shape.representsInstanceOf(BoundaryEvent.class))
      {
        continue;
      }
      process.remove().element(shape.getElement());
    }
  }
  
}
