/*
 * Aligns a group of diagram shapes so that each one lines up with a shape already placed, moving
 * each only horizontally or only vertically. execute drops boundary shapes and sorts the rest by
 * the diagram's layout orientation. The first shape's center then seeds one set of vertical lines
 * and one set of horizontal lines. Each shape snaps onto whichever known line is nearer on either
 * axis, and the coordinate it keeps becomes a new line for the shapes after it. A moved shape
 * takes its boundary events along, and the command returns every shape it actually moved.
 */
package ch.veltavan.ivy.process.edit.command.pos;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.LayoutService;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class AutoAlignCommand extends AbstractCommand<Collection<DiagramShape>>
{
  private final List<DiagramShape> shapes;

  public AutoAlignCommand(DiagramShape... shapes)
  {
    this(Arrays.asList(shapes));
  }

  public AutoAlignCommand(List<DiagramShape> shapes)
  {
    super("Auto align elements");
    this.shapes = shapes;
  }

  @Override
  public Collection<DiagramShape> execute(Command.Editor editor)
  {
    List<DiagramShape> shapesToAlign = collectShapesToAlign();
    // Fewer than two non-boundary shapes leave nothing to align against, so nothing moves and an
    // empty list is returned.
    if (shapesToAlign.size() < 2)
    {
      return Collections.emptyList();
    }

    // The first shape's diagram is taken to stand for the whole group; its layout orientation
    // picks the sort order and so the reference shape.
    var orientation = shapesToAlign.get(0).getDiagram().layout().getOrientation();
    Map<DiagramShape, PositionDelta> newPositionDeltas = autoAlign(shapesToAlign, orientation);
    List<DiagramShape> shapesMoved = new ArrayList<>();
    // Every delta is computed before any shape moves, so the unspecified map iteration order does
    // not change the outcome.
    for (Map.Entry<DiagramShape, PositionDelta> entry : newPositionDeltas.entrySet())
    {
      DiagramShape shape = entry.getKey();
      PositionDelta delta = entry.getValue();
      shapesMoved.addAll(moveShapeAndBoundaries(shape, delta));
    }
    return shapesMoved;
  }

  private List<DiagramShape> moveShapeAndBoundaries(DiagramShape shape, PositionDelta delta)
  {
    // A shape whose delta is empty, such as one already on a line, stays in place and is not
    // reported as moved.
    if (delta.isEmpty())
    {
      return Collections.emptyList();
    }
    shape.move(delta);
    // Boundary events get the same delta as their host. They were filtered out of the input, so
    // this is the only place they move.
    var boundaryEvents = shape.boundary().events();
    for (DiagramShape boundary : boundaryEvents)
    {
      boundary.move(delta);
    }
    ArrayList<DiagramShape> movedShapes = new ArrayList<>();
    movedShapes.add(shape);
    movedShapes.addAll(boundaryEvents);
    return movedShapes;
  }

  private List<DiagramShape> collectShapesToAlign()
  {
    // Boundary shapes are excluded so that they move only together with their host shape in
    // moveShapeAndBoundaries.
    return shapes.stream()
            .filter(shape -> !(shape instanceof BoundaryDiagramShape))
            .collect(Collectors.toList());
  }

  /**
   * Maps a shape's center to its alignment offset; autoAlign supplies a lambda that also grows the
   * line sets on each call.
   */
  @FunctionalInterface
  private interface PositionDeltaCalculator
  {
    PositionDelta getDelta(Position shapePosition);
  }

  private static Map<DiagramShape, PositionDelta> autoAlign(List<DiagramShape> shapes, LayoutService.Orientation orientation)
  {
    // The sort decides which shape is the reference and the order in which lines build up:
    // vertical layouts go topmost first with ties broken by x, and other layouts go leftmost first
    // with ties broken by y.
    shapes.sort( orientation == LayoutService.Orientation.VERTICAL ?
            new VerticalShapePositionComparator() : new HorizontalShapePositionComparator());

    DiagramShape referenceShape = shapes.get(0);
    Position referencePosition = referenceShape.getBounds().getCenter();
    Set<Integer> xLines = new HashSet<>();
    Set<Integer> yLines = new HashSet<>();
    xLines.add(referencePosition.getX());
    yLines.add(referencePosition.getY());

    // snap each shape onto the nearest known line; the axis it keeps becomes a new line
    return getDeltas(shapes, position ->
    {
      int x = position.getX();
      int y = position.getY();
      int minGapX = calcMinGap(xLines, x);
      int minGapY = calcMinGap(yLines, y);
      // Example: lines x={100}, y={50}; a center at (104,200) gives minGapX=-4 and minGapY=-150,
      // so the shape moves by (-4,0) and y=200 becomes a new horizontal line. On a tie the shape
      // snaps vertically, so the reference shape gets (0,0).
      if (Math.abs(minGapX) < Math.abs(minGapY))
      {
        yLines.add(y);
        return new PositionDelta(minGapX, 0);
      }
      xLines.add(x);
      return new PositionDelta(0, minGapY);
    });
  }

  private static int calcMinGap(Set<Integer> lines, int pos)
  {
    // Picks the signed offset (line minus pos) with the smallest magnitude, so pos plus the result
    // lands on that line; for example, lines {10,30} and pos 18 give -8.
    Optional<Integer> min = lines.stream()
            .map(line -> line - pos)
            .min((left, right) -> Integer.compare(Math.abs(left), Math.abs(right)));
    // autoAlign seeds both sets before use and only adds to them, so from there this fallback is
    // not reached.
    return min.orElse(Integer.MAX_VALUE);
  }

  private static Map<DiagramShape, PositionDelta> getDeltas(List<DiagramShape> shapes, PositionDeltaCalculator calculator)
  {
    // The sequential stream calls the calculator in sorted list order, which matters because each
    // call adds lines that later shapes can snap to. toMap throws IllegalStateException if the
    // same shape appears twice.
    Map<DiagramShape, PositionDelta> newPositionDetlas = shapes.stream()
        .collect(Collectors.toMap(
            shape -> shape,
            shape -> calculator.getDelta(shape.getBounds().getCenter())
        ));
    return newPositionDetlas;
  }

  /**
   * Orders by center x, and by center y when x is equal.
   */
  private static class HorizontalShapePositionComparator implements Comparator<DiagramShape>
  {
    @Override
    public int compare(DiagramShape firstShape, DiagramShape secondShape)
    {
      Position firstCenter = firstShape.getBounds().getCenter();
      Position secondCenter = secondShape.getBounds().getCenter();
      if (firstCenter.getX() == secondCenter.getX())
      {
        return firstCenter.getY() - secondCenter.getY();
      }
      return firstCenter.getX() - secondCenter.getX();
    }
  }

  /**
   * Orders by center y, and by center x when y is equal.
   */
  private static class VerticalShapePositionComparator implements Comparator<DiagramShape>
  {
    @Override
    public int compare(DiagramShape firstShape, DiagramShape secondShape)
    {
      Position firstCenter = firstShape.getBounds().getCenter();
      Position secondCenter = secondShape.getBounds().getCenter();
      if (firstCenter.getY() == secondCenter.getY())
      {
        return firstCenter.getX() - secondCenter.getX();
      }
      return firstCenter.getY() - secondCenter.getY();
    }
  }
}
