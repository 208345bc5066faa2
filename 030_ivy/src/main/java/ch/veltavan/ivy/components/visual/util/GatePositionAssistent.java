/*
 * Computes gate positions inside a subnet of a given net size. It clamps gates lying on or outside
 * the net edge onto a border line, snaps inside gates to their nearest border, and keeps
 * border-hugging gates on their border when the net is resized. It also maps between a gate's net
 * position and its foot offset on the node field.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.EnumSet;

public class GatePositionAssistent
{
  private GatePositionAssistent()
  {
  }

  public static Position movedPositionForGate(Position oldPos, ZField gate, Size netSize)
  {
    // A border distance of 0 clamps outside gates onto the net edge itself; the result is rounded
    // to the default grid.
    Position aligned = alignToInitLocation_ignoringGridAlignment(netSize, oldPos, 0);
    aligned = GridUtil.roundToGrid(aligned);
    return aligned;
  }

  /**
   * @param newSize the new net size
   * @param oldSize the old net size
   * @param oldCenterPosition  the old gate position relative to subnet
   * @return new gate position, adjusted to new net size
   */
  public static Position adjustBorderAlignedGate(Size newSize, Size oldSize, Position oldCenterPosition, int borderDistance)
  {
    // Detection uses the old size; a gate counts as border-aligned within borderDistance plus a
    // tolerance.
    EnumSet<Border> autoAlignBorders = findAutoAlignBorders(oldSize, oldCenterPosition, borderDistance);
    
    Position newCenterPos = oldCenterPosition;
    if (autoAlignBorders.contains(Border.EAST))
    {
      // East is checked before west and south before north, so in a net small enough to match
      // both, east or south wins.
      newCenterPos = newCenterPos.moveToX(newSize.width-borderDistance);
    }
    else if (autoAlignBorders.contains(Border.WEST))
    {
      newCenterPos = newCenterPos.moveToX(borderDistance);
    }
    
    if (autoAlignBorders.contains(Border.SOUTH))
    {
      newCenterPos = newCenterPos.moveToY(newSize.height-borderDistance);
    }
    else if (autoAlignBorders.contains(Border.NORTH))
    {
      newCenterPos = newCenterPos.moveToY(borderDistance);
    }
    
    // Gates that were not near a border keep their old coordinates unchanged.
    if (!autoAlignBorders.isEmpty())
    {
      newCenterPos = alignToInitPosition(newSize, newCenterPos, borderDistance);
    }
    return newCenterPos;
  }
  
  static EnumSet<Border> findAutoAlignBorders(Size netSize, Position oldCenterPosition, int borderDistance)
  {
    int tolerance = 4+3;
    borderDistance += tolerance;
    // The third and fourth values act as right and bottom limits through getWidth and getHeight.
    // For example, a width of 400 with distance 64 gives limits 71 and 329: x 60 is WEST and x 335
    // is EAST.
    Bounds alignTo = new Bounds(borderDistance, borderDistance, netSize.getWidth()-borderDistance, netSize.getHeight()-borderDistance);
    EnumSet<Border> bordersToAlign = EnumSet.noneOf(Border.class);
    if (oldCenterPosition.x <= alignTo.getLeftX())
    {
      bordersToAlign.add(Border.WEST);
    }
    if (oldCenterPosition.x >= alignTo.getWidth())
    {
      bordersToAlign.add(Border.EAST);
    }
    if (oldCenterPosition.y <= alignTo.getTopY())
    {
      bordersToAlign.add(Border.NORTH);
    }
    if (oldCenterPosition.y >= alignTo.getHeight())
    {
      bordersToAlign.add(Border.SOUTH);
    }
    return bordersToAlign;
  }

  public static Position alignToInitPosition(Size netSize, Position initialGateCenterPosition, int borderDistance)
  {
    Position shifted = alignToInitLocation_ignoringGridAlignment(netSize, initialGateCenterPosition, borderDistance);
    int alignToGrid = GridUtil.HALF_MAIN_GRID_IN_PX;
    // Rounds to half a main grid rather than the default grid.
    shifted = GridUtil.roundToGrid(shifted, alignToGrid);
    return shifted;
  }
  
  private static Position alignToInitLocation_ignoringGridAlignment(Size netSize, Position initialGatePosition, int borderDistance)
  {
    Bounds alignTo = new Bounds(borderDistance, borderDistance, netSize.getWidth()-borderDistance, netSize.getHeight()-borderDistance);
    Position shifted = initialGatePosition;
    // Coordinates at or beyond the edge (at most 0 or at least the size) are clamped onto the
    // border line.
    if (shifted.x <= 0)
    {
      shifted = shifted.moveToX(alignTo.getLeftX());
    }
    if (shifted.x >= netSize.width)
    {
      shifted = shifted.moveToX(alignTo.getWidth());
    }
    if (shifted.y <= 0)
    {
      shifted = shifted.moveToY(alignTo.getTopY());
    }
    if (shifted.y >= netSize.height)
    {
      shifted = shifted.moveToY(alignTo.getHeight());
    }
    // Only a gate left unchanged by clamping, that is strictly inside, is snapped to its nearest
    // border.
    boolean insideNet = shifted.equals(initialGatePosition);
    if (insideNet)
    {
      shifted = alignPointInside(initialGatePosition, alignTo);
    }
    return shifted;
  }

  private static Position alignPointInside(Position initialPosition, Bounds alignTo)
  {
    int westDiffToBorder = Math.abs(initialPosition.x-alignTo.getLeftX());
    int eastDiffToBorder = Math.abs(alignTo.getWidth()-initialPosition.x);
    int xDiffToBorder = Math.min(westDiffToBorder, eastDiffToBorder);
    int northDiffToBorder = Math.abs(initialPosition.y-alignTo.getTopY());
    int southDiffToBorder = Math.abs(alignTo.getHeight()-initialPosition.y);
    int yDiffToBorder = Math.min(northDiffToBorder, southDiffToBorder);
    Position aligned = initialPosition;
    // A tie between axes snaps vertically, and a tie within an axis goes east or south. For
    // example, with limits 64..336 and 64..236, the point (80, 150) has x distance 16 and y
    // distance 86, so it moves to x 64.
    if (xDiffToBorder < yDiffToBorder)
    {
      if (westDiffToBorder < eastDiffToBorder)
      {
        aligned = aligned.moveToX(alignTo.getLeftX());
      }
      else
      {
        aligned = aligned.moveToX(alignTo.getWidth());
      }
    }
    else
    {
      if (northDiffToBorder < southDiffToBorder)
      {
        aligned = aligned.moveToY(alignTo.getTopY());
      }
      else
      {
        aligned = aligned.moveToY(alignTo.getHeight());
      }
    }
    return aligned;
  }

  public static PositionDelta getFootOffset(Size netSize, Position gatePos, Size fieldSize)
  {
    int x;
    int gridGranularity = GridUtil.GRID_SNAP_GRANULARITY_IN_PX;
    // Gates on or beyond the edge get exactly half the field size; the shift halves and rounds
    // down for odd sizes.
    if (gatePos.x <= 0)
    {
      x = -(fieldSize.width >> 1);
    }
    else if (gatePos.x >= netSize.width)
    {
      x = fieldSize.width >> 1;
    }
    else
    {
      {
        // Scales the gate position to the field width and subtracts half of it, then rounds to a
        // multiple of the snap granularity. For example, field 64, net 400 and x 100 give 16 - 32
        // = -16 before rounding.
        float xFraction = (float)(fieldSize.width * gatePos.x) / netSize.width - (fieldSize.width>>1);
        x = Math.round(xFraction / gridGranularity) * gridGranularity;
      }
    }
    int y;
    if (gatePos.y <= 0)
    {
      y = -(fieldSize.height >> 1);
    }
    else if (gatePos.y >= netSize.height)
    {
      y = fieldSize.height >> 1;
    }
    else
    {
      {
        float yFraction = (float)(fieldSize.height * gatePos.y) / netSize.height - (fieldSize.height>>1);
        y = Math.round(yFraction / gridGranularity) * gridGranularity;
      }
    }
    return new PositionDelta(x, y);
  }

  public static Position getGatePositionOnSubnet(ZField nodeField, Position footPosition)
  {
    VisualAttr nodeVisualAttr = nodeField.getVisualAttr();
    Size nodeDimension = nodeVisualAttr.getSize();
    Size subnetDimension = nodeField.getZClass().getInternalView().getSize();
  
    // Inverse mapping: the foot's offset from the node's top-left is scaled by subnet size over
    // node size, and integer division truncates. For example, foot x 130, left 100, node width 60
    // and subnet width 600 give 300; a zero node dimension throws ArithmeticException.
    int posX = (footPosition.x - nodeVisualAttr.getTopLeftPosition().x) * subnetDimension.getWidth() / nodeDimension.getWidth();
    int posY = (footPosition.y - nodeVisualAttr.getTopLeftPosition().y) * subnetDimension.getHeight() / nodeDimension.getHeight();
    
    return new Position(posX, posY);
  }

  enum Border
  {
    NORTH, EAST, SOUTH, WEST
  }

}
