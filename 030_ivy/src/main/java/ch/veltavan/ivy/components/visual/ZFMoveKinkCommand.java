package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

/**
 *Moves a single kink of an arc
 */
public class ZFMoveKinkCommand extends ZFArcPositionCommand
{
   /**
    * Moves a Kink of a Arc Field.
    * @param field ArcField to be moved
    * @param index Index of Kinkpoint to be moved
    * @param kinkPosition New Absolute Kink Position
    * @param zf
    * @throws WrongClassException if the ZField is not an arc
    */
   public ZFMoveKinkCommand(ZField field, int index, Position kinkPosition, ZFacade zf) throws WrongClassException
   {
	  // The new waypoints are computed before the superclass runs.
	  super(field, false, zf, computeNewWaypoints(field, index, kinkPosition));
   }

	private static Waypoints computeNewWaypoints(ZField field, int index, Position kinkPosition) throws WrongClassException {
		try{
	        ArcVisualAttr va = (ArcVisualAttr) field.getVisualAttr();
	        Waypoints oldWaypoints = va.getWaypoints();
	        // index counts tail and head, so 0 and size - 1 would move an arc end rather than a
	        // kink.
	        return oldWaypoints.set(index, kinkPosition);
	    }
	   catch (java.lang.ClassCastException ex)
       {
		   // A field whose visual is not an arc fails the cast and is reported as
		   // WrongClassException.
		   throw new WrongClassException(ex.getMessage());
       }
	}

}
