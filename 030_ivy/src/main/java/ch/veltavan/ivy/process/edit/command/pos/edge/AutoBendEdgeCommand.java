/*
 * Delegates to the edge's own autoBend, so all routing logic lives in the edge. The command has no
 * result to report and returns null.
 */
package ch.veltavan.ivy.process.edit.command.pos.edge;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;

public class AutoBendEdgeCommand extends AbstractCommand<Void>
{
  private final DiagramEdge edge;

  public AutoBendEdgeCommand(DiagramEdge edge)
  {
    super("Auto-bend Edge");
    this.edge = edge;
  }

  @Override
  public Void execute(Command.Editor editor)
  {
    edge.autoBend();
    return null;
  }
}
