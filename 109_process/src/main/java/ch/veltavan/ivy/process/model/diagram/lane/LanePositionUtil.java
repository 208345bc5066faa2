/*
 * Positions are not stored: an absolute start is the sum, in diagram order, of each preceding
 * lane's space before and size, plus the lane's own space before. move turns a target position
 * into a new space before for the lane, so only that lane's spacing value changes.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.ivy.process.model.diagram.Diagram;

/**
 * Computes and changes lane positions based on the space before each lane.
 */
public class LanePositionUtil
{
  /**
   * @see DiagramLane#move(int)
   */
  public static void move(int newAbsolutePositionInPx, DiagramLane lane)
  {
    int absoluteStart = getAbsoluteStart(lane.getDiagram(), lane);
    // For example, start 200, target 150, space before 80: the offset is -50 and the new space is
    // 30; a target before the previous lane's end clamps the space to 0.
    int newOffset = newAbsolutePositionInPx - absoluteStart;
    int newSpaceBefore = Math.max(lane.getSpaceBefore() + newOffset, 0);
    lane.resizeSpaceBefore(newSpaceBefore);    
  }

  /** @see DiagramLane#getAbsoluteStart() */
  public static int getAbsoluteStart(Diagram diagram, DiagramLane lane)
  {
    if (lane instanceof EmbeddedDiagramLane)
    {
      return getEmbeddedAbsoluteStart(diagram, (EmbeddedDiagramLane)lane);
    }
    return getAbsoluteStart(diagram, lane.getIndex());
  }

  private static int getEmbeddedAbsoluteStart(Diagram diagram, EmbeddedDiagramLane lane)
  {
    var start = getAbsoluteStart(diagram, lane.getParent().getIndex());
    for (var child : lane.getParent().getChildLanes())
    {
      if (child.getIndex() == lane.getIndex())
      {
        return start + child.getSpaceBefore();
      }
      start += child.getSpaceBefore() + child.getSizeInPx();
    }
    return start + lane.getSpaceBefore();
  }

  /**
   * Embedded lanes are skipped, so the index is matched only among top-level lanes and pools;
   * returns -1 when none matches.
   */
  private static int getAbsoluteStart(Diagram diagram, int index)
  {
    int start = 0;
    for (var lane : diagram.lanes().all())
    {
      if (lane instanceof EmbeddedDiagramLane)
      {
        continue;
      }
      if (lane.getIndex() == index)
      {
        return start + lane.getSpaceBefore();
      }
      start += lane.getSpaceBefore() + lane.getSizeInPx();
    }
    return -1;
  }
}
