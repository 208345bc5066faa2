/*
 * Implements the diagram view of one process by handing out a freshly built service object on
 * every call, each bound to the wrapped process or to this diagram, so no service instance is
 * cached between calls. Services tied to a single shape first resolve that shape's node through
 * getElementFor, which looks it up by pid in the inherited repository and rejects shapes it cannot
 * find. Operations on artefacts, shapes, edges and lanes go through the operator returned by
 * operate, which picks an operator class by the overload that matches the argument. Equality and
 * hash code depend only on the wrapped process.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.diagram.color.DiagramArtefactOperatorZ;
import ch.veltavan.ivy.process.acl.diagram.color.DiagramColorServiceZ;
import ch.veltavan.ivy.process.acl.diagram.lane.LaneOperatorZ;
import ch.veltavan.ivy.process.acl.diagram.lane.LaneServiceZ;
import ch.veltavan.ivy.process.acl.service.NodeCreatorServiceZ;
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

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DiagramZ extends DefaultVisualRepo implements Diagram
{
  /**
   * The process that every service built here is bound to; it is never null after construction.
   */
  private final ProcessZ process;

  public DiagramZ(ProcessZ process)
  {
    super(process, new DiagramAdapterZ());
    // Rejects a null process before it is stored, so the services built later can rely on it.
    API.checkParameterNotNull(process, "process");
    this.process = process;
  }

  @Override
  public LayoutService layout()
  {
    // Each call builds a new layout service, which reads the process back from this diagram.
    return new LayoutServiceZ(this);
  }

  @Override
  public LaneService lanes()
  {
    return new LaneServiceZ(process);
  }

  @Override
  public DiagramPositionService locate()
  {
    return new DiagramPositionService(this);
  }

  @Override
  public ShapeCreatorService add()
  {
    // Node creation for new shapes is delegated to a creator bound to the same process.
    return new ShapeCreatorService(process, this, new NodeCreatorServiceZ(process));
  }

  @Override
  public ColorService colors()
  {
    return new DiagramColorServiceZ(this);
  }

  @Override
  public DiagramModifier operate()
  {
    return new DefaultOperator();
  }

  /**
   * Inner, non-static class, so each operator it builds shares the enclosing diagram's process.
   * Overloads are chosen by the argument's static type, so an embedded shape held as a
   * DiagramShape reaches the plain shape overload, though both build the same operator class.
   */
  private class DefaultOperator implements DiagramModifier
  {
    @Override
    public DiagramOperator root()
    {
      return new DiagramOperatorZ(process);
    }

    @Override
    public DiagramArtefactOperator on(DiagramArtefact any)
    {
      return new DiagramArtefactOperatorZ(any);
    }

    @Override
    public DiagramShapeOperator on(DiagramShape shape)
    {
      return new DiagramShapeOperatorZ(shape, process);
    }

    @Override
    public DiagramEdgeOperator on(DiagramEdge edge)
    {
      return new DiagramEdgeOperatorZ(edge, process);
    }

    @Override
    public EmbeddedDiagramShapeOperator on(EmbeddedDiagramShape shape)
    {
      // The plain-shape operator class also serves embedded shapes, so it has to satisfy
      // EmbeddedDiagramShapeOperator as well.
      return new DiagramShapeOperatorZ(shape, process);
    }

    @Override
    public LaneOperator on(DiagramLane lane)
    {
      return new LaneOperatorZ(lane, process);
    }
  }

  @Override
  public ShapeBoundaryEventService boundaryFor(DiagramShape shape)
  {
    // Throws IllegalArgumentException before any service is built if the shape's node is absent.
    var element = getElementFor(shape);
    return new ShapeBoundaryEventService(shape, element);
  }

  @Override
  public DiagramEdgeService edgesFor(DiagramShape shape)
  {
    var element = getElementFor(shape);
    return new DiagramEdgeService(shape, element);
  }

  @Override
  public DiagramShapeUpdateService updateFor(DiagramShape shape)
  {
    var element = getElementFor(shape);
    return new DiagramShapeUpdateServiceZ(process, element);
  }

  /**
   * Looks the node up by the shape's pid through the inherited getElement. A null result becomes
   * an IllegalArgumentException naming the pid and this diagram, so callers never receive null; a
   * null shape fails earlier with a NullPointerException on getPid.
   */
  public NodeElement getElementFor(DiagramShape shape)
  {
    var element = getElement(shape.getPid());
    if (element == null)
    {
      throw new IllegalArgumentException("Failed to find node for "+shape.getPid()+" in diagram "+this);
    }
    return element;
  }

  @Override
  public ProcessZ getProcess()
  {
    return process;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Exact class comparison, so a subclass instance never equals a DiagramZ even with the same
    // process, which keeps equals symmetric.
    if (obj.getClass() != this.getClass())
    {
      return false;
    }
    DiagramZ otherElement = (DiagramZ) obj;
    // Two diagrams are equal when their processes are equal; no superclass state is compared.
    return new EqualsBuilder()
            .append(this.process, otherElement.process)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes only the process, matching equals; 7 and 45 are the builder's initial value and
    // multiplier.
    return new HashCodeBuilder(7, 45)
            .append(this.process)
            .toHashCode();
  }
}
