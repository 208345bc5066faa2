/*
 * A lane that groups EmbeddedLane children in a read-only list; adding a child yields a new Pool
 * and leaves this one unchanged.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pool extends Lane
{
  private final List<EmbeddedLane> childLanes;

  public Pool(LaneData laneData, List<EmbeddedLane> childLanes)
  {
    super(laneData);
    this.childLanes = Collections.unmodifiableList(childLanes);
  }

  /**
   * Copies the current children, appends the lane, and builds a new Pool over the same lane data;
   * callers must use the returned pool.
   */
  public Pool addChild(EmbeddedLane lane)
  {
    List<EmbeddedLane> newChilds = new ArrayList<>(childLanes);
    newChilds.add(lane);
    return new Pool(laneData, newChilds);
  }

  public List<EmbeddedLane> getChildLanes()
  {
    return childLanes;
  }

  /**
   * Adds each child's space-before and size, e.g. children (10, 100) and (0, 50) give 160; a pool
   * with no children gives 0.
   */
  public int getSizeOfAllChildLanes()
  {
    int swimlanesWidth = 0;
    for (Lane swimlane : getChildLanes())
    {
      swimlanesWidth += swimlane.getSpaceBefore() + swimlane.getSizeInPx();
    }
    return swimlanesWidth;
  }
}
