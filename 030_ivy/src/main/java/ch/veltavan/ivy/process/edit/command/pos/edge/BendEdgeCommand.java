/*
 * Adds a bend at a given position to an edge by extending its waypoints with that position and
 * storing the result on the edge; it returns null.
 */
package ch.veltavan.ivy.process.edit.command.pos.edge;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public class BendEdgeCommand extends AbstractCommand<Void>
{
  private final DiagramEdge edge;
  private final Position position;

  public BendEdgeCommand(DiagramEdge edge, Position position)
  {
    super("bend Edge");
    this.edge = edge;
    this.position = position;
  }

  @Override
  public Void execute(Command.Editor editor)
  {
    // The value returned by add is written back through setWaypoints; where the new position falls
    // among the existing points is decided by Waypoints.
    Waypoints newPoints = edge.getWaypoints().add(position);
    edge.setWaypoints(newPoints);
    return null;
  }
}
