/*
 * Moves a field and then reroutes each sibling arc through one new DefaultArcComputerZ, skipping
 * arcs whose field id is in the exclusion list. The executed arc commands are kept so undo can
 * undo them after the position is restored.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.ArcSegregator;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ZFMoveCommand extends ZFPositionCommand
{

  private List<ZFArcPositionCommand> arcCommands;
  private final List<String> notAdjustEdges;

  public ZFMoveCommand(ZField field, Position position, ZFacade zf)
  {
    this(field, position, zf, List.of());
  }
  
  public ZFMoveCommand(ZField field, Position position, ZFacade zf, List<PID> notAdjustEdges)
  {
    super(field, position, zf);
    // Only the field id part of each PID is kept, because arcs are matched against their field
    // identifier string.
    this.notAdjustEdges = notAdjustEdges.stream().map(id -> id.getFieldId()).collect(Collectors.toList());
  }

  @Override
  public String toString()
  {
    return "ZFMoveCommand(" + field() + ")";
  }

  @Override
  protected void doThings()
  {
    // One arc computer is shared by all sibling arcs of this move.
    DefaultArcComputerZ dac = new DefaultArcComputerZ(zFacade());
    arcCommands = new ArrayList<>();
    for (ZField arc : ArcSegregator.getArcSiblings(field()))
    {
      if (!notAdjustEdges.contains(arc.getFieldIdentifier()))
      {
        ZFArcPositionCommand aec = dac.repositionArc(arc);
        aec.execute();
        arcCommands.add(aec);
      }
    }
  }

  @Override
  protected void undoThings()
  {
    // The arc commands are undone in their execution order, not in reverse, and the list is then
    // dropped.
    arcCommands.forEach(cmd -> cmd.undo());
    arcCommands = null;
  }
}
