/*
 * Inserts one kink point into an arc field's waypoints: the new waypoint list is built before the
 * superclass constructor runs and is passed to ZFArcPositionCommand, which applies it on execute.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public class ZFAddKinkCommand extends ZFArcPositionCommand
{

  public ZFAddKinkCommand(ZField field, int index, Position kinkPosition, boolean adjustLabelPosition, ZFacade zf)
          throws WrongClassException
  {
    super(field, adjustLabelPosition, zf, computeNewWaypoints(field, index, kinkPosition));
  }

  private static Waypoints computeNewWaypoints(ZField field, int index, Position kinkPosition)
          throws WrongClassException
  {
    try
    {
      // A field whose visual attribute is not an arc raises ClassCastException, which is rethrown
      // as WrongClassException with the same message.
      ArcVisualAttr va = (ArcVisualAttr) field.getVisualAttr();
      Waypoints oldWaypoints = va.getWaypoints();
      Waypoints newWaypoints = oldWaypoints.add(index, kinkPosition);
      return newWaypoints;
    }
    catch (ClassCastException ex)
    {
      throw new WrongClassException(ex.getMessage());
    }
  }
}
