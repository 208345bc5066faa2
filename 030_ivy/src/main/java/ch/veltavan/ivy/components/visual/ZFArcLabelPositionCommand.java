/*
 * Sets an arc's label position, which is either given directly or computed at execute time from
 * absolute label bounds measured against the arc's waypoints. Execute saves the old position,
 * applies the new one and notifies listeners; undo restores the saved position.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.EdgeLabelPositionComputer;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;

public class ZFArcLabelPositionCommand extends ZFFieldCommand
{
  /**
   * Null when the command is built from bounds, until the first execute fills it; later executes
   * reuse the computed value.
   */
  private EdgeLabelPosition newPosition;
  private EdgeLabelPosition oldPosition = null;
  private Bounds newAbsolutePosition = null;

  public ZFArcLabelPositionCommand(ZField field, EdgeLabelPosition newPosition, ZFacade zf)
  {
    super(field, zf);
    this.newPosition = newPosition;
  }

  public ZFArcLabelPositionCommand(ZField field, Bounds newAbsolutePosition, ZFacade zf)
  {
    super(field, zf);
    this.newAbsolutePosition = newAbsolutePosition;
  }

  @Override
  public String toString()
  {
    // Shows null for the position when the command was built from bounds and has not executed yet.
    return "ZFArcLabelPositionCommand(" + field() + " " + newPosition + ")";
  }

  @Override
  protected void performExecute() throws ClassCastException
  {
    ArcVisualAttr va = (ArcVisualAttr) field().getVisualAttr();
    oldPosition = va.getArcLabelPosition();
    if (newPosition == null)
    {
      // The absolute bounds are turned into a position relative to the current waypoints, so the
      // result depends on the arc's route at execute time.
      newPosition = EdgeLabelPositionComputer.getLabelPosition(va.getWaypoints(), newAbsolutePosition);
    }
    va.setArcLabelPosition(newPosition);
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo() throws ClassCastException
  {
    // Undo before any execute, or when the arc had no label position before, leaves the arc
    // unchanged and sends no notification.
    if (oldPosition == null)
    {
      return;
    }
    ArcVisualAttr va = (ArcVisualAttr) field().getVisualAttr();
    va.setArcLabelPosition(oldPosition);
    listeners().visualAttrChanged(field().getOwner(), field());
  }
}
