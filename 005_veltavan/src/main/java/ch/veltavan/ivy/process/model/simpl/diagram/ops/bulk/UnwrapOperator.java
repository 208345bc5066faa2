/*
 * Dissolves an embedded sub-process shape by copying its inner shapes into the enclosing diagram.
 * Flows into the wrapper are reconnected to the successor of the inner element each one reached,
 * and inner connectors aimed at the source of an outgoing wrapper flow are rerouted to that flow's
 * outer target. The copies of those inner elements, and embedded events left outside an embedded
 * process, are removed; the rest is moved onto the wrapper's centre and the wrapper is deleted.
 * The fields carry state between the steps of one unwrap call.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.schema.visual.PointSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class UnwrapOperator {

  private final BaseProcess process;
  /**
   * Each incoming flow of the wrapper mapped to the inner element it reaches.
   */
  private Map<SequenceFlow, NodeElement> ins;
  /**
   * One entry per outgoing wrapper flow: inner source, outer target and the flow's waypoints.
   */
  private List<OutFlow> outs;
  private CopyOperator.Result copied;
  private List<DiagramShape> unwrapped;
  
  private static record OutFlow(NodeElement from, NodeElement to, Waypoints wp) {}

  public UnwrapOperator(BaseProcess process) {
    this.process = process;
  }

  /**
   * ins and outs are captured before copying because the router reads outs, and the reconnect
   * steps need copied.oldToNew; the wrapper is removed only after its incoming flows point at
   * copied nodes.
   */
  public Collection<DiagramShape> unwrap(EmbeddedDiagramShape embedded) {
    WrapBoundaries.detach(embedded.boundary().events());
    
    ins = incoming(embedded);
    outs = outgoing(embedded);
    
    SchemaNodeCloner.ConnectionRouter router = c -> unwrap(outs, c);
    var insiders = embedded.getEmbeddedDiagram().getShapes();
    this.copied = new CopyOperator(insiders, process.getDiagram())
            .router(router)
            .copy();

    unwrapped = new ArrayList<>(copied.shapes());
    reconnectIns();
    reconnectOuts();
    dropAbandonedEvents();
    shiftToWrapperPos(embedded);
    process.remove().element(embedded.getElement());
    reattachSubBoundaries(unwrapped);
    return unwrapped;
  }

  private Map<SequenceFlow, NodeElement> incoming(EmbeddedDiagramShape embedded) {
    // Each incoming flow must have an embedded target, or Optional.get throws.
    return embedded.edges().getIncoming().stream()
    .map(DiagramEdge::getConnector)
    .map(SequenceFlow.class::cast)
    .collect(Collectors.toMap(Function.identity(), c -> c.getEmbeddedTarget().get()));
  }  
  
  private List<OutFlow> outgoing(EmbeddedDiagramShape embedded) {
    return embedded.edges().getOutgoing().stream()
    .map(DiagramEdge::getConnector)
    .map(SequenceFlow.class::cast)
    .map(c -> new OutFlow(c.getEmbeddedSource().get(), c.getTarget(), c.getWaypoints()))
    .toList();
  }

  /**
   * Example: inner connector A to E, where E is the source of an outgoing flow to T with a bend at
   * (10,20), becomes A' to T with via [(10,20)]; other connectors keep their copied target or,
   * with none, are dropped.
   */
  private static Optional<String> unwrap(List<OutFlow> outs, SchemaNodeCloner.ConnectionRouter.Connect newToOld) {
    var copy = newToOld.cloned();
    String oldTarget = newToOld.old().to;
    var match = outs.stream().filter(e -> e.from().getPid().getFieldIds().equals(oldTarget)).findFirst();
    if (match.isPresent()) {
      var from = match.get().to();      
      copy.via = match.get().wp().getBendPositions().stream()
              .map(p -> new PointSchema(p.x, p.y))
              .toList();
      return Optional.of(from.getPid().getFieldIds());
    }
    return Optional.ofNullable(newToOld.replacedTarget());
  }

  private void reconnectIns() {
    for (var into : ins.entrySet()) {
      var startX = copied.oldToNew().get(into.getValue().getPid());
      // The first outgoing connection of the copied inner element gives the entry point, so that
      // element needs at least one.
      var newTarget = startX.getOutgoing().get(0).getTarget();
      unwrapped.remove(startX.getShape());
      process.remove().element(startX);
      process.connections().reconnect(into.getKey())
      .to(newTarget);
    }
  }

  private void reconnectOuts() {
    for (var out : outs) {
      // The router has already moved connectors into this copy onto the outer target, so the copy
      // is simply removed.
      var endX = copied.oldToNew().get(out.from().getPid());
      unwrapped.remove(endX.getShape());
      process.remove().element(endX);
    }
  }

  private void dropAbandonedEvents() {
    // embedded events that are no longer inside an embedded process
    var embeddedEvts = unwrapped.stream()
            .filter(shape -> shape.representsInstanceOf(EmbeddedEvent.class))
            .filter(evt -> !(evt.getDiagram().getProcess() instanceof EmbeddedProcess))
            .toList();
    unwrapped.removeAll(embeddedEvts);
    embeddedEvts.forEach(evt -> process.remove().element(evt.getElement()));
  }

  /**
   * Gives each copied boundary an activity PID under the boundary's own parent PID, keeping the
   * same field id.
   */
  private static void reattachSubBoundaries(Collection<DiagramShape> unwrapped) {
    unwrapped.stream()
            .filter(BoundaryDiagramShape.class::isInstance)
            .map(BoundaryDiagramShape.class::cast)
            .forEach(boundaryShape -> {
              var boundary = boundaryShape.getElement();
              String element = boundary.getActivity().getFieldId();
              boundary.setActivity(boundaryShape.getPid().getParent().createChild(element));
            });
  }

  private void shiftToWrapperPos(EmbeddedDiagramShape embedded) {
    // Example: with the copies' outline centred at (300,200) and the wrapper at (120,80), every
    // copy is shifted by the delta between the two.
    var currentCenter = new MultiShapeOps(unwrapped).outline().getCenter();
    var shouldCenter = embedded.getBounds().getCenter();
    var toWrapper = currentCenter.deltaTo(shouldCenter);
    new MultiShapeOps(unwrapped).shift(toWrapper);
  }
}
