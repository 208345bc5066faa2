/*
 * Recomputes an arc's route with an arc computer, executes the resulting arc position command, and
 * then repositions each annotation arc connected to the arc, with every dependent doing the same
 * for its own attached arcs. The static factory finds the arc class's field with aspect "ai" and
 * builds one reposition command per path connected through it. Undo reverses the dependents first
 * and the position command last.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ZFArcRepositionCommand extends ZFFieldCommand
{
  private ZFArcPositionCommand zfArcPositionCommand;
  private final DefaultArcComputerZ defaultArcComputer;

  // dependent Commands
  private ArrayList<ZFArcRepositionCommand> dependentCommands;

  public ZFArcRepositionCommand(ZField arcField, DefaultArcComputerZ arcComputer, ZFacade zf)
  {
    super(arcField, zf);
    this.defaultArcComputer = arcComputer;
  }

  @Override
  public String toString()
  {
    return "ZFArcRepositionCommand for " + field();
  }

  @Override
  protected void performExecute()
  {
    // The arc computer yields a ZFArcPositionCommand with the new route; it is kept so undo can
    // reverse it after the dependents.
    zfArcPositionCommand = defaultArcComputer.repositionArc(field());
    zfArcPositionCommand.execute();

    dependentCommands = createReconnectAnnotationArcCommands(field(), defaultArcComputer, zFacade());
    for (ZFArcRepositionCommand cmd : dependentCommands)
    {
      cmd.execute();
    }
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    // Both fields are set only by performExecute. Undo before execute fails with a
    // NullPointerException. The dependents ran last, so they are undone first.
    ListIterator<ZFArcRepositionCommand> iter = dependentCommands.listIterator(dependentCommands.size());
    while (iter.hasPrevious())
    {
      ZFArcRepositionCommand cmd = iter.previous();
      cmd.undo();
    }
    dependentCommands = null;

    zfArcPositionCommand.undo();
    zfArcPositionCommand = null;
  }

  /**
   * Returns an empty list, without creating an arc computer, when the arc's class has no field
   * with aspect "ai" or nothing is connected through it. A null computer is replaced by one
   * instance shared by all commands built in this call; for example, two connected paths give two
   * commands that share one computer.
   */
  static ArrayList<ZFArcRepositionCommand> createReconnectAnnotationArcCommands(ZField arcField,
          DefaultArcComputerZ defaultArcComputer, ZFacade zFacade)
  {
    ArrayList<ZFArcRepositionCommand> result = new ArrayList<>();
    ZField port = arcField.getZClass().fieldWithAspect("ai");
    if (port == null)
    {
      return result;
    }
    ZPath path = new ZPath(arcField, port);
    List<ZPath> paths = arcField.getOwner().connectedPaths(path);
    if (paths.isEmpty())
    {
      return result;
    }
    if (defaultArcComputer == null)
    {
      defaultArcComputer = new DefaultArcComputerZ(zFacade);
    }
    for (ZPath zPath : paths)
    {
      // The field at the end of each connected path is the annotation arc to reroute.
      ZField annotArc = zPath.getField();
      result.add(new ZFArcRepositionCommand(annotArc, defaultArcComputer, zFacade));
    }
    return result;
  }

}
