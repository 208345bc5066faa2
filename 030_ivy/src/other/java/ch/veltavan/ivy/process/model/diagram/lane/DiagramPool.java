package ch.veltavan.ivy.process.model.diagram.lane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Design-time representation of a ivy pool with owned swimlanes.
 * <p>
 * Note: a {@link DiagramPool} has equality semantics. It is safe to use it for set/map equality and
 * use them as keys.
 * </p>
 */
public class DiagramPool extends DiagramLane {

  private final List<EmbeddedDiagramLane> childLanes;

  public DiagramPool(LaneData laneData, List<EmbeddedDiagramLane> childLanes) {
    super(laneData);
    // Changes made through getChildLanes throw UnsupportedOperationException.
    this.childLanes = Collections.unmodifiableList(childLanes);
  }

  /**
   * Returns a new pool that holds the extra lane and leaves this pool unchanged.
   */
  public DiagramPool addChild(EmbeddedDiagramLane lane) {
    List<EmbeddedDiagramLane> newChilds = new ArrayList<>(this.childLanes);
    newChilds.add(lane);
    return new DiagramPool(laneData, newChilds);
  }

  /**
   * @return the lanes embedded in this pool
   */
  public List<EmbeddedDiagramLane> getChildLanes() {
    return childLanes;
  }

  /**
   * If lanes take more space than the pool, then the pool must be extended.
   * 
   * @return the actual used space of all child lanes within this pool.
   */
  public int getSizeOfAllChildLanes() {
    // Sum of space before plus size for each child. For example, children (10 + 192) and (0 + 192)
    // give 394, and a pool without children gives 0.
    return getChildLanes().stream().collect(Collectors.summingInt(lane -> lane.getSpaceBefore() + lane.getSizeInPx()));
  }
  
  @Override
  public void resize(int newSizeInPx) {
    // The pool never becomes smaller than its children. For example, resize(300) with 394 used by
    // children resizes to 394.
    super.resize(Math.max(newSizeInPx, getSizeOfAllChildLanes()));
  }
  
  @Override
  public int hashCode() {
    // The child lanes and their order are part of equality.
    return Objects.hash(super.hashCode(), childLanes);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DiagramPool other = (DiagramPool) obj;
    if (!super.equals(obj) || !Objects.equals(childLanes, other.childLanes)) {
      return false;
    }
    return true;
  }

}
