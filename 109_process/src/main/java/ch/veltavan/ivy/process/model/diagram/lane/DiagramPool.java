package ch.veltavan.ivy.process.model.diagram.lane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A diagram pool
 */
public class DiagramPool extends DiagramLane
{
  /**
   * Unmodifiable; addChild builds a new pool instead of changing this one.
   */
  private final List<EmbeddedDiagramLane> childLanes;

  public DiagramPool(LaneData laneData, List<EmbeddedDiagramLane> childLanes)
  {
    super(laneData);
    // This wraps the list without copying it, so later changes to the passed list show through.
    this.childLanes = Collections.unmodifiableList(childLanes);
  }

  /**
   * Appends a new child to the known childlanes of this pool
   * @param lane the lane to append
   * @return a new instance of the pool
   */
  public DiagramPool addChild(EmbeddedDiagramLane lane)
  {
    List<EmbeddedDiagramLane> newChilds = new ArrayList<>(childLanes);
    newChilds.add(lane);
    return new DiagramPool(laneData, newChilds);
  }

  /**
   * @return the unmodifiable list of child lanes
   */
  public List<EmbeddedDiagramLane> getChildLanes()
  {
    return childLanes;
  }

  /**
   * The total size of all childLanes
   * @return total size
   */
  public int getSizeOfAllChildLanes()
  {
    // Adds space before plus size for each child, and is 0 without children. E.g.
    // (0+192)+(10+192)=394.
    return getChildLanes().stream()
        .collect(Collectors.summingInt(lane -> lane.getSpaceBefore() + lane.getSizeInPx()));
  }

  @Override
  public void resize(int newSizeInPx)
  {
    // The pool never becomes smaller than its children: resize(300) with 394 in children sets 394.
    super.resize(Math.max(newSizeInPx, getSizeOfAllChildLanes()));
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), childLanes);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    DiagramPool other = (DiagramPool) obj;
    if (!super.equals(obj))
    {
      return false;
    }
    return Objects.equals(childLanes, other.childLanes);
  }

  @Override
  public String toString()
  {
    return super.toString() + ", children=" + childLanes.size();
  }
}
