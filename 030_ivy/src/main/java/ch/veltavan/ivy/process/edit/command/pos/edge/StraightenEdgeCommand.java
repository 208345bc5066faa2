/*
 * Removes all intermediate bends from an edge. It replaces the waypoints with a pair built only
 * from the current source and target positions, so the endpoints stay where they are.
 */
package ch.veltavan.ivy.process.edit.command.pos.edge;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public class StraightenEdgeCommand extends AbstractCommand<Void>
{
  private DiagramEdge edge;

  public StraightenEdgeCommand(DiagramEdge edge)
  {
    super("straighten Edge");
    this.edge = edge;
  }

  @Override
  public Void execute(Command.Editor editor)
  {
    edge.setWaypoints(new Waypoints(edge.getWaypoints().getSourcePosition(), edge.getWaypoints().getTargetPosition()));
    return null;
  }
}
