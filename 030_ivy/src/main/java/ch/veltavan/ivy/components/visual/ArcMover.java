/*
 * Builds the commands that move one end of an arc to a new point on a node. It locates the
 * connected gate on the node, moves that gate, sets its foot offset relative to the node, and
 * reroutes the arc. No commands result when the arc end is not joined to exactly one gate of that
 * node.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.exception.SpecsRuntimeException;
import ch.veltavan.ivy.components.visual.util.GatePositionAssistent;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArcMover
{
  private final ZFacade zFacade;
  private final ZField arc;
  private final ZField node;

  public ArcMover(ZFacade zFacade, ZField arc, ZField node)
  {
    this.zFacade = zFacade;
    this.arc = arc;
    this.node = node;
  }

  public List<ZFFieldCommand> getMoveArcCommands(String arcAspectToMove, Position targetPosition)
  {
    ZField gate = findGateToMove(arc, node, arcAspectToMove);
    if (gate == null)
    {
      return Collections.emptyList();
    }

    Position nodePosition = node.getVisualAttr().position();
    // The foot is stored as a delta from the node's own position, not as an absolute point.
    PositionDelta newFootPosition = nodePosition.deltaTo(targetPosition);
    Position newGatePosition = GatePositionAssistent.getGatePositionOnSubnet(node, targetPosition);

    // The reposition command comes last and computes its route only when executed, so running the
    // list in order reroutes against the already moved gate.
    return Arrays.asList(
        new ZFMoveCommand(gate, newGatePosition, zFacade),
        new ZFFieldFootCommand(node, gate, newFootPosition, zFacade),
        new WrappedArcRepositionCommand(arc, zFacade));
  }

  static ZField findGateToMove(ZField arc, ZField node, String aspect)
  {
    ZPath arcPath = new ZPath(arc, arc.getZClass().fieldWithAspect(aspect));
    List<ZPath> connectedPaths = arc.getOwner().connectedPaths(arcPath);
    // Zero or several connections leave the gate ambiguous, and a connection to another field is
    // not this node's gate.
    if (connectedPaths.size() != 1)
    {
      return null;
    }
    ZPath connectedPath = connectedPaths.get(0);
    if (connectedPath.getField() != node)
    {
      return null;
    }
    return connectedPath.getSubField();
  }

  /*
   * Repositions the arc with the DefaultArcComputer when executed and
   * undoes that repositioning on undo.
   */
  private static class WrappedArcRepositionCommand extends ZFFieldCommand
  {
    /**
     * Stays null until execution, so undo does nothing before that.
     */
    private ZFArcPositionCommand executedCommand;

    private WrappedArcRepositionCommand(ZField arc, ZFacade zf)
    {
      super(arc, zf);
    }

    @Override
    protected void performExecute() throws SpecsRuntimeException
    {
      executedCommand = new DefaultArcComputer(zFacade()).repositionArc(field());
      executedCommand.execute();
    }

    @Override
    public boolean isUndoable()
    {
      return true;
    }

    @Override
    public void undo() throws SpecsRuntimeException
    {
      if (executedCommand == null)
      {
        return;
      }
      executedCommand.undo();
    }
  }
}
