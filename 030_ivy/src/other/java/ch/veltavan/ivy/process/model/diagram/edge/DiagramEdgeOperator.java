package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

/**
 * Functional component of a {@link DiagramEdge}. Changes the visual model of a {@link DiagramEdge}.
 */
public interface DiagramEdgeOperator {

  /**
   * Moves the edge by a relative offset
   *
   * @param delta of the move relative to its current position
   */
  void move(PositionDelta delta);

  /**
   * Routes the waypoints over the given points.
   *
   * @see DiagramEdge#setWaypoints(Waypoints)
   */
  void route(Waypoints points);

  /**
   * Moves the edge labels by a delta
   *
   * @param delta the relative position of the label move relative to its current position
   */
  void moveLabelTo(PositionDelta delta);

  /**
   * @see DiagramEdge#autoBend()
   * @return the new autobended waypoints
   */
  Waypoints autoBend();
}
