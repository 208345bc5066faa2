/*
 * Replaces an arc's waypoints and can move its label along with the change of path. After setting
 * the waypoints it builds and executes reposition commands for annotation arcs attached to the
 * arc, then notifies listeners. Undo restores the saved waypoints and label position and undoes
 * those dependent commands in reverse order.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.EdgeLabelPositionComputer;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.ArrayList;
import java.util.ListIterator;

public class ZFArcPositionCommand extends ZFFieldCommand
{
  private final Waypoints newWaypoints;
  private Waypoints oldWaypoints;
  private EdgeLabelPosition oldArcLabelPosition;
  /**
   * When true, execute shifts the label from the old path to the new one; the three-argument
   * constructor passes true.
   */
  private final boolean adjustLabelPosition;

  // dependent Commands
  private ArrayList<ZFArcRepositionCommand> dependentCommands;

  public ZFArcPositionCommand(ZField field, ZFacade zf, Waypoints newWayoints)
  {
    this(field, true, zf, newWayoints);
  }

  public ZFArcPositionCommand(ZField field, boolean adjustLabelPosition, ZFacade zf, Waypoints newWaypoints)
  {
    super(field, zf);
    this.newWaypoints = newWaypoints;
    this.adjustLabelPosition = adjustLabelPosition;
  }

  @Override
  public String toString()
  {
    return "ZFArcPositionCommand for " + field();
  }

  @Override
  protected void performExecute()
  {
    ArcVisualAttr va = (ArcVisualAttr) field().getVisualAttr();
    // The old values are read before setWaypoints, so both undo and the label move see the
    // previous path.
    this.oldWaypoints = va.getWaypoints();
    this.oldArcLabelPosition = va.getArcLabelPosition();
    va.setWaypoints(this.newWaypoints);
    if (this.adjustLabelPosition)
    {
      va.setArcLabelPosition(EdgeLabelPositionComputer.moveLabelPosition(this.oldWaypoints,
              this.newWaypoints, this.oldArcLabelPosition));
    }

    // Passing null makes the factory create an arc computer only when attached annotation arcs
    // exist.
    dependentCommands = ZFArcRepositionCommand.createReconnectAnnotationArcCommands(field(), null, zFacade());
    for (ZFArcRepositionCommand cmd : dependentCommands)
    {
      cmd.execute();
    }
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    // dependentCommands is non-null only after an execute, so it serves as the executed flag; it
    // is cleared below so that a second undo does nothing.
    if (dependentCommands == null) // did not execute before
    {
      return;
    }
    ArcVisualAttr va = (ArcVisualAttr) field().getVisualAttr();
    va.setWaypoints(oldWaypoints);
    va.setArcLabelPosition(oldArcLabelPosition);

    // Iterating from the end undoes the dependents in the reverse order of their execution.
    ListIterator<ZFArcRepositionCommand> iter = dependentCommands.listIterator(dependentCommands.size());
    while (iter.hasPrevious())
    {
      ZFArcRepositionCommand cmd = iter.previous();
      cmd.undo();
    }
    dependentCommands = null;
    listeners().visualAttrChanged(field().getOwner(), field());
  }
}
