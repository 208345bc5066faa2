/*
 * Implements the diagram view of one process by handing out a new helper object on every call:
 * position, shape-creation, layout, lane and color services, plus operators that change diagram
 * artefacts. Each helper is built around the wrapped process, except colors, which use its root
 * process. The shape-specific services first resolve the shape's node element by PID and throw if
 * the process has none. Equality and hash code rest only on the process, so two instances over the
 * same process compare equal.
 */
package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.DefaultVisualRepo;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramModifier;
import ch.veltavan.ivy.process.model.diagram.DiagramOperator;
import ch.veltavan.ivy.process.model.diagram.LaneService;
import ch.veltavan.ivy.process.model.diagram.LayoutService;
import ch.veltavan.ivy.process.model.diagram.color.ColorService;
import ch.veltavan.ivy.process.model.diagram.color.DiagramArtefactOperator;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeOperator;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeService;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneOperator;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeOperator;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeUpdateService;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShapeOperator;
import ch.veltavan.ivy.process.model.diagram.shape.ShapeBoundaryEventService;
import ch.veltavan.ivy.process.model.diagram.shape.service.ShapeCreatorService;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.DiagramPositionService;
import ch.veltavan.ivy.process.model.diagram.shape.service.update.DefaultDiagramShapeUpdateService;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.DiagramArtefactOperatorS;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.DiagramEdgeOperatorS;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.DiagramRootOperatorS;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.DiagramShapeOperatorS;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.EmbeddedDiagramOperatorS;
import ch.veltavan.ivy.process.model.simpl.diagram.ops.LaneOperatorS;

import java.util.Objects;

public class DiagramS extends DefaultVisualRepo implements Diagram {

  /**
   * The process whose elements back this diagram; it is the only value taken into equals and
   * hashCode.
   */
  private final BaseProcess process;

  public DiagramS(BaseProcess process) {
    // The superclass gets the same process together with a new DiagramAdapterS; this class keeps
    // its own reference for the services below.
    super(process, new DiagramAdapterS());
    this.process = process;
  }

  @Override
  public DiagramPositionService locate() {
    return new DiagramPositionService(this);
  }

  @Override
  public ShapeCreatorService add() {
    // Besides this diagram, the creator gets the process's own add() creator.
    return new ShapeCreatorService(process, this, process.add());
  }

  @Override
  public LayoutService layout() {
    return new LayoutServiceS(process);
  }

  @Override
  public LaneService lanes() {
    return new LaneServiceS(process);
  }

  @Override
  public ColorService colors() {
    // Unlike the other services, colors are bound to process.getRootProcess() instead of the
    // wrapped process.
    return new ColorServiceS(process.getRootProcess());
  }

  @Override
  public DiagramModifier operate() {
    return new DiagramModifierS();
  }

  /**
   * Inner class, so every operator it builds can reach the enclosing diagram's process; operate()
   * makes a new instance on each call.
   */
  private class DiagramModifierS implements DiagramModifier {

    @Override
    public DiagramOperator root() {
      return new DiagramRootOperatorS(process);
    }

    @Override
    public DiagramArtefactOperator on(DiagramArtefact any) {
      return new DiagramArtefactOperatorS(any, process);
    }

    @Override
    public DiagramShapeOperator on(DiagramShape shape) {
      // Overloads are chosen by static type, so an embedded shape passed as a plain DiagramShape
      // would get the plain operator; the pattern sends it on to the EmbeddedDiagramShape
      // overload, and that overload's result also satisfies this return type.
      if (shape instanceof EmbeddedDiagramShape embedded) {
        return on(embedded);
      }
      return new DiagramShapeOperatorS(shape, process);
    }

    @Override
    public DiagramEdgeOperator on(DiagramEdge edge) {
      // Edges are the only artefact whose operator is built without the process.
      return new DiagramEdgeOperatorS(edge);
    }

    @Override
    public EmbeddedDiagramShapeOperator on(EmbeddedDiagramShape shape) {
      return new EmbeddedDiagramOperatorS(shape, process);
    }

    @Override
    public LaneOperator on(DiagramLane lane) {
      return new LaneOperatorS(lane, process);
    }
  }

  @Override
  public ShapeBoundaryEventService boundaryFor(DiagramShape shape) {
    // getElementFor throws IllegalArgumentException when the shape's PID has no node, so no
    // service is built for an unknown shape.
    NodeElement element = getElementFor(shape);
    return new ShapeBoundaryEventService(shape, element);
  }

  @Override
  public DiagramEdgeService edgesFor(DiagramShape shape) {
    NodeElement element = getElementFor(shape);
    return new DiagramEdgeService(shape, element);
  }

  @Override
  public DiagramShapeUpdateService updateFor(DiagramShape shape) {
    NodeElement element = getElementFor(shape);
    // Unlike the boundary and edge services, the update service gets only the node element, not
    // the shape.
    return new DefaultDiagramShapeUpdateService(element);
  }

  @Override
  public NodeElement getElementFor(DiagramShape shape) {
    // Lookup is by PID alone through the inherited getElement; a null result becomes an exception,
    // so this method never returns null.
    var element = getElement(shape.getPid());
    if (element == null) {
      throw new IllegalArgumentException("Failed to find node for " + shape.getPid() + " in diagram " + this);
    }
    return element;
  }

  @Override
  public BaseProcess getProcess() {
    return process;
  }

  @Override
  public int hashCode() {
    return Objects.hash(process);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison rather than instanceof, so an instance of a subclass never equals a
    // DiagramS, even over the same process.
    if (getClass() != obj.getClass())
      return false;
    DiagramS other = (DiagramS) obj;
    return Objects.equals(process, other.process);
  }
}
