/*
 * Shifts a set of diagram shapes by one position delta, carrying along the boundary events
 * attached to them and the edges that run between moved shapes. execute first widens the set with
 * those boundary events and shifts the edges whose source and target both move. It then moves each
 * shape's center, passing along the ids of the edges already shifted. After that it re-binds each
 * moved boundary event to a thrower it overlaps. Last, it may run the layout callback, which must
 * be set through layout() before execute and is used only when exactly one shape was given.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class MoveCommand extends AbstractCommand<Collection<DiagramShape>>
{
  private final Collection<DiagramShape> shapes;
  private final PositionDelta delta;
  private Consumer<NodeElement> layout;

  /**
   * The delta is taken from the shape's current bounds center, so execute later lands that center
   * exactly on newCenter.
   */
  public MoveCommand(Position newCenter, DiagramShape shape)
  {
    this(getDelta(newCenter, shape), shape);
  }

  private static PositionDelta getDelta(Position newCenter, DiagramShape shape)
  {
    var oldCenter = shape.getBounds().getCenter();
    return oldCenter.deltaTo(newCenter);
  }

  public MoveCommand(PositionDelta delta, DiagramShape... shapes)
  {
    this(delta, Arrays.asList(shapes));
  }

  public MoveCommand(PositionDelta delta, Collection<DiagramShape> shapes)
  {
    super("Move Element(s)");
    this.shapes = shapes;
    this.delta = delta;
  }

  /**
   * Optional and chainable after construction; without it layout stays null and autoConnect does
   * nothing.
   */
  public MoveCommand layout(Consumer<NodeElement> layouter)
  {
    this.layout = layouter;
    return this;
  }

  @Override
  public Collection<DiagramShape> execute(Command.Editor editor)
  {
    // A zero delta returns an empty list instead of the input shapes, so callers see that nothing
    // changed.
    if (PositionDelta.NO_DELTA.equals(delta))
    {
      return Collections.emptyList();
    }

    // for event shapes, check whether the boundary refs must change
    var shapesToMove = collectShapesToMove();
    // Edge ids are gathered for all shapes before any shape moves, so every moveTo call receives
    // the complete list of edges already shifted.
    var edgesMoved = new ArrayList<PID>();
    for (var shapeToMove : shapesToMove)
    {
      edgesMoved.addAll(moveEdges(shapeToMove, shapesToMove));
    }

    for (var shapeToMove : shapesToMove)
    {
      Position newAbsoluteCenterPositon = shapeToMove.getBounds().getCenter().shift(delta);
      shapeToMove.moveTo(newAbsoluteCenterPositon, edgesMoved);
    }
    reattachBoundaries(shapesToMove);
    autoConnect();
    return shapesToMove;
  }

  private void autoConnect()
  {
    if (layout == null)
    {
      return;
    }
    // Counts the shapes given to the constructor, not the set widened by boundary events, so
    // moving several shapes never triggers layout.
    if (shapes.size() != 1)
    {
      return;
    }
    var first = shapes.iterator().next();
    var hasNoConnections = first.edges().getOutgoing().isEmpty() &&
            first.edges().getIncoming().isEmpty();
    if (hasNoConnections)
    {
      // Runs only when the single shape has neither incoming nor outgoing edges.
      layout.accept(first.getElement());
    }
  }

  private List<PID> moveEdges(DiagramShape shapeToMove, Collection<DiagramShape> shapesToMove)
  {
    var outgoingEdges = shapeToMove.edges().getOutgoing();
    var edgesMoved = new ArrayList<PID>();
    for (var outgoingEdge : outgoingEdges)
    {
      // Only edges whose target is also moving are shifted. Because only outgoing edges are
      // scanned, each edge between two moved shapes is visited once, from its source.
      if (shapesToMove.stream().anyMatch(s -> s.getPid().equals(outgoingEdge.getTarget().getPid())))
      {
        outgoingEdge.move(delta);
        edgesMoved.add(outgoingEdge.getPid());
      }
    }
    return edgesMoved;
  }

  private Set<DiagramShape> collectShapesToMove()
  {
    // LinkedHashSet keeps the caller's order and counts a boundary event only once when it is both
    // passed in and attached to a passed shape.
    var shapesToMove = new LinkedHashSet<DiagramShape>();
    shapesToMove.addAll(shapes);
    for (var shape : shapes)
    {
      shapesToMove.addAll(shape.boundary().events());
    }
    return shapesToMove;
  }

  private static void reattachBoundaries(Collection<DiagramShape> shapesMoved)
  {
    for (var shapeToMove : shapesMoved)
    {
      if (shapeToMove instanceof BoundaryDiagramShape)
      {
        reattachBoundaryByBounds((BoundaryDiagramShape)shapeToMove);
      }
    }
  }

  private static void reattachBoundaryByBounds(BoundaryDiagramShape boundaryShape)
  {
    var throwerShape = boundaryShape.getThrower();
    // The current thrower is kept while the two bounds still intersect.
    if (throwerShape != null && throwerShape.getBounds().intersects(boundaryShape.getBounds()))
    {
      return;
    }

    var newThrowerShape = findThrowerByShape(boundaryShape);
    boundaryShape.setThrower(newThrowerShape);
  }

  /**
   * Returns the first shape in diagram order that overlaps and is boundary-capable, or null when
   * none does; that null is then set as the thrower.
   */
  private static DiagramShape findThrowerByShape(DiagramShape boundaryShape)
  {
    var boundaryBounds = boundaryShape.getBounds();
    var diagramShapes = boundaryShape.getDiagram().getShapes();
    for (var shape : diagramShapes)
    {
      if (boundaryBounds.intersects(shape.getBounds()) &&
              shape.boundary().isBoundaryCapable())
      {
        return shape;
      }
    }

    return null;
  }

}
