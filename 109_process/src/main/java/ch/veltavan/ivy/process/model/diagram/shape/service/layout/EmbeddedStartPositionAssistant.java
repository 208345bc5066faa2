package ch.veltavan.ivy.process.model.diagram.shape.service.layout;

import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.DiagramPositionService;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

/**
 * This Utility helps to setup the initial/default positions of an embedded start element within
 * a call sub dialog or sub process. It includes the calculation of the recommended default
 * position of the gate. in order to work properly it also contains the recommended positioning 
 * behavior for a gate within its parent node
 * 
 * For details about the drawing and logic of the {@link PositioningPolicy#INSIDE_NET_GRID} you can
 * see the below structure:
 * <pre>
 *   |-w-|---------frame-------------|-w-|                     y   
 *   |   |                            |   |                     |  
 *   +   +----------------------------+   |                     |    
 *   |   |                            |   |                 
 *   |   |          +---w--+          |   |                  (x0,y0)          
 *   |   |North     |      |          |   +   +  --------------(width)                      
 *   |   |          |      |          |   |   |                                      
 *   |   |          |      |          |   |   |                                      
 *   h   +        --+------+------    |   |   |                                      
 *   |   |----|   |W  in     Edge|    |   |   |                                      
 *   |   |           direction       E   +   +                                      
 *   |   |<--- h   |A (North for Dir.)  |   |   |                 
 *   |   |          |S         |    South   |   |                 
 *   |   |       ########     +--w--+       |   |                 
 *   |   |       #      #     |   Gate      |   |                      
 *   |   |       #      #     +Initialpos.  |   |                      
 *   |   |         ####         +--w--+    |   |                        
 *   |   |                            |   |   |                        
 *   +   +----------------------------+   |   |                 
 *   |   |                            |   |   |                 
 *   |   |   Gate                     |   +   +
 *   |   |     ----                   |   |   0 (x/y=0,+- eventual border)
 *   |   |    (    )     Center  |         |   |  x  
 *   |   |     ----                   |   |   |  |  
 *   |   |                            |   |   |  +--y
 * </pre>
 *
 */
public class EmbeddedStartPositionAssistant {

  enum Border {
    NORTH, EAST, SOUTH, WEST;
  }

  private EmbeddedStartPositionAssistant() { }

  /**
   * Aligns the gate of an embedded start element to the border of its parent node.
   * @param netSize Size of the parent element at the beginning
   * @param initialGateCenterPosition gate position used to render the element
   * @param borderDistance distance of the gate position to the border of the parent node
   *        (see {@link PositioningPolicy})
   * @return the recommended initial position (in relative coordinate) of the gate position
   *         within the node. 
   */
  public static Position alignToInitPosition(Size netSize, Position initialGateCenterPosition, int borderDistance) {
    // The result is snapped to a 16 px grid after border alignment, so it can end up up to 8 px
    // off the border line.
    Position shifted = alignToInitLocation_ignoringGridAlignment(netSize, initialGateCenterPosition,
            borderDistance);
    int alignToGrid = 16;
    return GridUtil.roundToGrid(shifted, alignToGrid);
  }

  private static Position alignToInitLocation_ignoringGridAlignment(Size netSize, Position initialGatePosition, int borderDistance) {
    // The third and fourth values are read back through getWidth()/getHeight() and used as right
    // and bottom coordinates, not as extents.
    Bounds alignTo = new Bounds(
            borderDistance, borderDistance,
            netSize.getWidth() - borderDistance, netSize.getHeight() - borderDistance);

    Position shifted = initialGatePosition;
    // Each axis is checked on its own, so a gate beyond a corner is clamped on both x and y.
    if (shifted.x <= 0) {
      // set gate center to border position
      shifted = shifted.moveToX(alignTo.getLeftX());
    }

    if (shifted.x >= (netSize.width)) {
      shifted = shifted.moveToX(alignTo.getWidth());
    }

    if (shifted.y <= 0) {
      shifted = shifted.moveToY(alignTo.getTopY());
    }

    if (shifted.y >= netSize.height) {
      shifted = shifted.moveToY(alignTo.getHeight());
    }
    
    // An unchanged position means the gate was strictly inside the net on both axes, so it is
    // pushed onto the nearest border instead.
    boolean insideNet = shifted.equals(initialGatePosition);
    if (insideNet) {
      shifted = alignPointInside(initialGatePosition, alignTo);
    }
    return shifted;
  }

  /**
   * If the initial position of a gate is already within the region of a parent node, then we need
   * to fit this gate position to the nearest border. This method identifies which border is the
   * nearest and returns a new gate position on this specific border.
   * @param initialPosition the initial position of the gate (allowed to be inside the parent
   *        borders)
   * @param alignTo {@link Bounds}
   * @return the aligned gate position on one of the borders defined by 'alignTo'
   */
  private static Position alignPointInside(Position initialPosition, Bounds alignTo) {
    int westDiffToBorder = Math.abs(initialPosition.x - alignTo.getLeftX());
    int eastDiffToBorder = Math.abs((alignTo.getWidth()) - initialPosition.x);
    int xDiffToBorder = Math.min(westDiffToBorder, eastDiffToBorder);

    int northDiffToBorder = Math.abs(initialPosition.y - alignTo.getTopY());
    int southDiffToBorder = Math.abs((alignTo.getHeight()) - initialPosition.y);
    int yDiffToBorder = Math.min(northDiffToBorder, southDiffToBorder);
    Position aligned = initialPosition;
    // On a tie between the axes, the y axis wins; on a tie within an axis, east or south wins.
    // Example: bounds 64..336 by 64..236 with point (100,200) give x distance 36 and y distance
    // 36. The y branch is taken, and since south (36) is less than north (136), the point moves to
    // y=236.
    if (xDiffToBorder < yDiffToBorder) {
      if (westDiffToBorder < eastDiffToBorder) {
        aligned = aligned.moveToX(alignTo.getLeftX());
      } else {
        aligned = aligned.moveToX(alignTo.getWidth());
      }
    } else {
      if (northDiffToBorder < southDiffToBorder) {
        aligned = aligned.moveToY(alignTo.getTopY());
      } else {
        aligned = aligned.moveToY(alignTo.getHeight());
      }
    }
    return aligned;
  }

  /**
   * Calculate for a given {@code netSize fieldSize}, the two offsets to set the gate center
   * position such that it maps on the outside border of the parent node.
   * The returned value is aligned to the grid such that it can be shifted to the external
   * coordinate system of the node (the coordinate system of the parent),
   * but first add half of fieldSize to X and Y.
   * @param netSize the inner size of the parent node
   * @param gatePos the absolute position of the gate
   * @param fieldSize the size of the parent field
   * @return offset that should be used to setup the foot shape initial position
   */
  public static PositionDelta getFootOffset(Size netSize, Position gatePos,
          Size fieldSize) {
    // 8 px granularity.
    int gridGranularity = DiagramPositionService.GRID_SNAP_GRANULARITY_IN_PX;
    int x;
    // On or beyond the left edge, the offset is half the field width to the left. The shift by one
    // halves and rounds down, so a width of 121 gives -60.
    if (gatePos.x <= 0) {
      x = -(fieldSize.width >> 1);
    } else if (gatePos.x >= netSize.width) {
      x = (fieldSize.width >> 1);
    } else {
      // An interior x is scaled from net to field, made relative to the field center and rounded
      // to 8 px. Example: field width 120, net width 400, x=100 gives 30-60=-30, which rounds to
      // -32.
      float xf = (float) (fieldSize.width * gatePos.x) / netSize.width - (fieldSize.width >> 1);
      x = Math.round(xf / gridGranularity) * gridGranularity;
    }
    int y;
    if (gatePos.y <= 0) {
      y = -(fieldSize.height >> 1);
    } else if (gatePos.y >= netSize.height) {
      y = (fieldSize.height >> 1);
    } else {
      float yf = (float) (fieldSize.height * gatePos.y) / netSize.height
              - (fieldSize.height >> 1);
      y = Math.round(yf / gridGranularity) * gridGranularity;
    }
    return new PositionDelta(x, y);
  }
}
