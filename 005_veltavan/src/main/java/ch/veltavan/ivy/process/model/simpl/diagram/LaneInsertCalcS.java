/*
 * Turns a new lane's absolute pixel position into an insert index plus the gap left before it.
 * Lanes in a pool are placed among that pool's children, and any other lane among the top-level
 * lanes, meaning every non-embedded lane in the list. Positions are built by summing each lane's
 * space-before and size from the top down. A null distance appends at the end with no gap.
 * Inserting into the gap above an existing top lane shrinks that lane's space-before, so the call
 * changes the diagram.
 */
package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;

import java.util.List;
import java.util.function.Predicate;

public class LaneInsertCalcS
{
  private final List<DiagramLane> lanes;

  public LaneInsertCalcS(List<DiagramLane> lanes)
  {
    this.lanes = lanes;
  }

  public LaneCreatorService.NewRelativeLane makeRelative(LaneCreatorService.NewAbsoluteLane lane)
  {
    if (SwimlaneType.LANE_IN_POOL == lane.lane().type())
    {
      return createEmbeddedLane(lane);
    }
    return createTopLevelLane(lane);
  }

  /**
   * Sums space-before plus size of the top lanes above the parent, matched by index, then adds the
   * parent's own space-before. Returns -1 if no top lane has the parent's index.
   */
  private int getParentStart(LaneCreatorService.NewAbsoluteLane builder)
  {
    int start = 0;
    for (DiagramLane lane : lanes)
    {
      if (lane instanceof EmbeddedDiagramLane)
      {
        continue;
      }
      if (lane.getIndex() == builder.lane().parent().getIndex())
      {
        return start + builder.lane().parent().getSpaceBefore();
      }
      start += lane.getSpaceBefore() + lane.getSizeInPx();
    }
    return -1;
  }

  private LaneCreatorService.NewRelativeLane createEmbeddedLane(LaneCreatorService.NewAbsoluteLane builder)
  {
    int spaceBefore = 0;
    int insertIndex;
    if (builder.distanceToStart() != null)
    {
      // From here on, spaceBefore is the offset below the start of the parent's content.
      spaceBefore = builder.distanceToStart() - getParentStart(builder);
      insertIndex = 0;
      var children = builder.lane().parent().getChildLanes();
      int previousSize = 0;
      for (var child : children)
      {
        // Example: two children, each with no space-before and 50px tall, at offset 70. The first
        // ends at 50, which is within 70, so the index becomes 1. The second ends at 100, past 70,
        // so the loop stops and the gap is 20.
        if (previousSize + child.getSizeInPx() + child.getSpaceBefore() > spaceBefore)
        {
          break;
        }
        previousSize += child.getSizeInPx() + child.getSpaceBefore();
        insertIndex++;
      }
      spaceBefore = spaceBefore - previousSize;
    }
    else
    {
      // With no position given, the lane goes after the last child.
      insertIndex = builder.lane().parent().getChildLanes().size();
    }
    return new LaneCreatorService.NewRelativeLane(insertIndex, spaceBefore, builder.lane());
  }

  private LaneCreatorService.NewRelativeLane createTopLevelLane(LaneCreatorService.NewAbsoluteLane builder)
  {
    var topLanes = getTopLanes();
    int insertIndex = topLanes.size();

    int spaceBefore = 0;
    if (builder.distanceToStart() != null)
    {
      var afterLane = getTopLaneAt(builder.distanceToStart());
      if (afterLane != null)
      {
        int absoluteStart = afterLane.getAbsoluteStart();
        // The point falls inside afterLane's space-before. Example: start 100, space-before 40,
        // distance 80. The new lane gets a gap of 20 and the existing lane keeps 20.
        if (builder.distanceToStart() <= absoluteStart)
        { // position in the space before the lane
          insertIndex = afterLane.getIndex();
          spaceBefore = builder.distanceToStart() - (absoluteStart - afterLane.getSpaceBefore());
          afterLane.resizeSpaceBefore(afterLane.getSpaceBefore() - spaceBefore);
        }
        else
        { // position within the lane
          // After a pool, the index also skips that pool's child lanes.
          insertIndex = getIndexAfter(afterLane);
        }
      }
      else
      { // position has space below last lane
        var lastLane = getLastTopLane();
        if (lastLane == null)
        {
          spaceBefore = builder.distanceToStart();
        }
        else
        {
          // The gap is measured from the bottom of the last top lane.
          spaceBefore = builder.distanceToStart() - lastLane.getAbsoluteStart() - lastLane.getSizeInPx();
        }
      }
    }
    return new LaneCreatorService.NewRelativeLane(insertIndex, spaceBefore, builder.lane());
  }

  private static int getIndexAfter(DiagramLane topLaneAt)
  {
    if (topLaneAt instanceof DiagramPool)
    {
      return topLaneAt.getIndex() + ((DiagramPool) topLaneAt).getChildLanes().size()
              + 1;
    }
    return topLaneAt.getIndex() + 1;
  }

  /**
   * Returns null for a negative distance or one at or past the end of the last top lane.
   */
  private DiagramLane getTopLaneAt(int distanceToStart)
  {
    int currentStart = 0;
    for (var lane : getTopLanes())
    {
      int laneSpace = lane.getSpaceBefore() + lane.getSizeInPx();
      // The start bound is inclusive and the end bound exclusive, so a position exactly on a lane
      // boundary matches the lane that starts there.
      if (distanceToStart >= currentStart && distanceToStart < (currentStart + laneSpace))
      {
        return lane;
      }
      currentStart += laneSpace;
    }
    return null;
  }

  private DiagramLane getLastTopLane()
  {
    var topLanes = getTopLanes();
    if (topLanes.isEmpty())
    {
      return null;
    }
    return topLanes.get(topLanes.size() - 1);
  }

  private List<DiagramLane> getTopLanes()
  {
    return lanes.stream()
            .filter(Predicate.not(EmbeddedDiagramLane.class::isInstance))
            .toList();
  }

  /**
   * Grows the pool to fit all its children, but never shrinks it.
   */
  static void ensureMinimalSize(DiagramPool parent)
  {
    int totalSize = parent.getSizeOfAllChildLanes();
    if (parent.getSizeInPx() < totalSize)
    {
      parent.resize(totalSize);
    }
  }
}
