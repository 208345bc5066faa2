/*
 * Treats a group of diagram shapes as one unit, computing the box that encloses them all and
 * moving them together with any bent edges that run between two shapes of the group.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk;

import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Collection;
import java.util.List;

public class MultiShapeOps {

  private final Collection<DiagramShape> shapes;

  public MultiShapeOps(Collection<DiagramShape> shapes) {
    this.shapes = shapes;
  }

  /**
   * Starts from the first shape's bounds and folds in every shape, the first included, which
   * leaves the box unchanged; an empty group gives Bounds.EMPTY.
   */
  public Bounds outline() {
    if (shapes.isEmpty()) {
      return Bounds.EMPTY;
    }
    var box = shapes.iterator().next().getBounds();
    for (var shape : this.shapes) {
      box = box.combine(shape.getBounds());
    }
    return box;
  }

  /**
   * Inner edges are collected before any shape moves; their PIDs go to each shape's move, and
   * their bend points are then shifted by the same delta.
   */
  public void shift(PositionDelta delta) {
    var edgesIn = bentEdgesIn();
    List<PID> inPids = edgesIn.stream().map(DiagramArtefact::getPid).toList();

    shapes.forEach(s -> s.move(delta, inPids));
    edgesIn.forEach(e -> e.setWaypoints(e.getWaypoints().shift(delta)));
  }

  /**
   * Only outgoing edges are scanned, so each inner edge is found once, from its source; edges
   * without bend points are left out.
   */
  private List<DiagramEdge> bentEdgesIn() {
    List<PID> pids = shapes.stream().map(DiagramArtefact::getPid).toList();
    return shapes.stream()
      .flatMap(s -> s.edges().getOutgoing().stream())
      .filter(e -> pids.contains(e.getTarget().getPid()))
      .filter (e -> !e.getWaypoints().getBendPositions().isEmpty())
      .toList();
  }

}
