/*
 * Keeps a cached list of all diagram lanes built by SwimlaneFactory and answers queries on it by
 * type or by name. To add a lane, LaneCreatorService hands an absolute pixel request to
 * LaneCreatorZ, which returns an insert index and a gap, and then calls createLane. createLane
 * inserts through LaneOperatorZ and rereads the whole list. Indices and positions read before an
 * insert are therefore stale after it.
 */
package ch.veltavan.ivy.process.acl.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.diagram.LaneService;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService.NewAbsoluteLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneCreatorService.NewRelativeLane;
import ch.veltavan.ivy.process.model.diagram.lane.RootDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class LaneServiceZ implements LaneService {

  private final ProcessZ process;
  /**
   * The list is in diagram order, with each pool followed by its embedded lanes. It is replaced,
   * not updated, after each insert.
   */
  private List<DiagramLane> lanes;

  /**
   * Turns the absolute position into the insert index (in the diagram's list of all lanes) and the
   * space before. The lane's type decides the path: LANE_IN_POOL becomes an embedded lane, anything
   * else a top-level lane.
   */
  private class LaneCreatorZ implements Function<NewAbsoluteLane, NewRelativeLane> {
    /**
     * Set by apply and read by the helper methods, so one instance handles one request at a time.
     */
    private NewAbsoluteLane builder;

    @Override
    public NewRelativeLane apply(NewAbsoluteLane theBuilder) {
      this.builder = theBuilder;
      if (SwimlaneType.LANE_IN_POOL == theBuilder.lane().type()) {
        return createEmbeddedLane();
      }
      else {
        return createTopLevelLane();
      }
    }

    /**
     * Does the same sum as the absolute start in LaneOperatorZ, but for the requested parent pool.
     * It adds the gap and size of each top-level lane before that pool, then the pool's own gap,
     * and returns -1 if the pool is not found.
     */
    private int getParentStart() {
      var start = 0;
      for (var lane : LaneServiceZ.this.all()) {
        if (lane instanceof EmbeddedDiagramLane) {
          continue; // we handle embedded lanes in own method
        }

        if (lane.getIndex() == builder.lane().parent().getIndex()) {
          return start + builder.lane().parent().getSpaceBefore();
        }
        start += lane.getSpaceBefore() + lane.getSizeInPx();
      }
      return -1;
    }

    private NewRelativeLane createEmbeddedLane() {
      int insertIndex;
      int spaceBefore = 0;
      if (builder.distanceToStart() != null) {
        // if lane is inserted, the position is the absolute new sbe minus the start of the parent
        spaceBefore = builder.distanceToStart() - getParentStart();
        insertIndex = builder.lane().parent().getIndex() + 1;
        var children = builder.lane().parent().getChildLanes();
        // Moves the index past each child that ends at or before the requested offset. For
        // example, children with gap 0 and size 50, then gap 10 and size 40, at offset 70: the
        // first child passes (50 ≤ 70) and the second stops the loop (100 > 70). The result is
        // index parent+2 and gap 20.
        var previousSize = 0;
        for (var i = 0;i<children.size();i++) {
          var child = children.get(i);
          if (previousSize + child.getSizeInPx() + child.getSpaceBefore() > spaceBefore) {
            break;
          }
          previousSize += child.getSizeInPx() + child.getSpaceBefore();
          insertIndex++;
        }
        spaceBefore -= previousSize;
      } else {
        // With no position given, the lane goes after the pool's last child with no gap.
        insertIndex = builder.lane().parent().getIndex() + builder.lane().parent().getChildLanes().size() + 1;
      }
      // LaneCreatorService grows the pool afterwards when its children need more room than it has.
      return new NewRelativeLane(insertIndex, spaceBefore, builder.lane());
    }

    private NewRelativeLane createTopLevelLane() {
      // By default the lane is appended after every lane with no gap.
      var insertIndex = lanes.size();
      var spaceBefore = 0;
      if (builder.distanceToStart() != null) {
        var topLaneAt = getTopLaneAt(builder.distanceToStart());
        if (topLaneAt != null) {
          var absoluteStart = topLaneAt.getAbsoluteStart();
          // Here the distance falls in the lane's gap or exactly at its start. The new lane takes
          // that lane's index and splits the gap, and the existing lane keeps the rest. For
          // example, a gap starting at 100, a lane start of 140 and a distance of 120 give a new
          // gap of 20, and the old lane's gap shrinks from 40 to 20.
          if (builder.distanceToStart() <= absoluteStart) {
            // insert new Lane at existing spaceBefore
            insertIndex = topLaneAt.getIndex();
            spaceBefore = builder.distanceToStart() - (absoluteStart - topLaneAt.getSpaceBefore());
            topLaneAt.resizeSpaceBefore(topLaneAt.getSpaceBefore() - spaceBefore);
          } else {
            // The distance falls inside the lane's body, so the new lane is inserted right after
            // it, past any children if it is a pool.
            insertIndex = getIndexAfter(topLaneAt);
          }
        } else {
          // The distance lies beyond every top-level lane. The new lane is appended, with its gap
          // measured from the end of the last lane, or from zero when there is none.
          var lastTopLane = getLastTopLane();
          if (lastTopLane == null) {
            spaceBefore = builder.distanceToStart();
          } else {
            spaceBefore = builder.distanceToStart() - lastTopLane.getAbsoluteStart() - lastTopLane.getSizeInPx();
          }
        }
      }
      return new NewRelativeLane(insertIndex, spaceBefore, builder.lane());
    }

    private int getIndexAfter(DiagramLane topLaneAt) {
      if (topLaneAt instanceof DiagramPool) {
        return topLaneAt.getIndex() + ((DiagramPool)topLaneAt).getChildLanes().size() + 1;
      }
      return topLaneAt.getIndex() + 1;
    }

    /**
     * The start bound is inclusive and the end bound exclusive, so a distance exactly on a lane
     * boundary matches the lane that starts there.
     */
    private DiagramLane getTopLaneAt(int distanceToStart) {
      var currentStart = 0;
      for (var lane : getTopLanes()) {
        var laneSpace = lane.getSpaceBefore() + lane.getSizeInPx();
        if (distanceToStart >= currentStart && distanceToStart < currentStart + laneSpace) {
          return lane;
        }
        currentStart += laneSpace;
      }
      return null;
    }

    private DiagramLane getLastTopLane() {
      var topLanes = getTopLanes();
      if (topLanes.isEmpty()) { // no lane yet added
        return null;
      }
      return topLanes.get(topLanes.size() - 1);
    }

    private List<DiagramLane> getTopLanes() {
      return lanes.stream()
              .filter(lane -> !(lane instanceof EmbeddedDiagramLane))
              .collect(Collectors.toList());
    }

  }

  public LaneServiceZ(ProcessZ process) {
    API.checkParameterNotNull(process, "process");
    this.process = process;
    this.lanes = readLanes();
  }

  private List<DiagramLane> readLanes() {
    return SwimlaneFactory.create(process.getDiagram());
  }

  @Override
  public List<DiagramLane> all() {
    // Returns a copy, so changes to the returned list do not reach the cache.
    return new ArrayList<>(lanes);
  }

  @Override
  public List<DiagramPool> pool() {
    return filterLanesByType(DiagramPool.class);
  }

  @Override
  public List<RootDiagramLane> root() {
    return filterLanesByType(RootDiagramLane.class);
  }

  @Override
  public List<EmbeddedDiagramLane> embedded() {
    return filterLanesByType(EmbeddedDiagramLane.class);
  }

  /**
   * Also matches subclasses, because isAssignableFrom is used instead of an exact class check.
   */
  private <T extends DiagramLane> List<T> filterLanesByType(Class<T> type) {
    return lanes.stream()
            .filter(lane -> type.isAssignableFrom(lane.getClass()))
            .map(lane -> (T) lane)
            .collect(Collectors.toList());
  }

  @Override
  public DiagramLane findLaneByName(String name) {
    // If several lanes share a name, any one of them may be returned. Returns null when none
    // matches.
    return lanes.stream().filter(lane -> lane.getName().equals(name)).findAny().orElse(null);
  }

  @Override
  public LaneCreatorType add() {
    return new LaneCreatorTypeZ();
  }

  /**
   * Each method builds a new LaneCreatorService with a fresh LaneCreatorZ. embeddedOf also passes
   * the parent pool.
   */
  public class LaneCreatorTypeZ implements LaneService.LaneCreatorType {

    @Override
    public LaneCreatorService<DiagramPool> pool() {
      return new LaneCreatorService<>(DiagramPool.class, new LaneCreatorZ(), LaneServiceZ.this::createLane);
    }

    @Override
    public LaneCreatorService<EmbeddedDiagramLane> embeddedOf(DiagramPool pool) {
      API.checkParameterNotNull(pool, "pool");
      return new LaneCreatorService<>(EmbeddedDiagramLane.class, new LaneCreatorZ(), LaneServiceZ.this::createLane, pool);
    }

    @Override
    public LaneCreatorService<RootDiagramLane> root() {
      return new LaneCreatorService<>(RootDiagramLane.class, new LaneCreatorZ(), LaneServiceZ.this::createLane);
    }
  }

  @SuppressWarnings("unchecked")
  private <T extends DiagramLane> T createLane(NewRelativeLane relative) {
    var lane = relative.lane();
    return (T) createInternal(relative.insertIndex(), lane.sizeInPx(), lane.name(), lane.type(), relative.offset());
  }

  /**
   * The new lane is found by insertIndex in the reread list, which assumes the inserted lane sits
   * at that position.
   */
  private DiagramLane createInternal(int insertIndex, int sizeInPx, String name, SwimlaneType type, int spaceBefore) {
    new LaneOperatorZ(null, process).insertNewLane(insertIndex, sizeInPx, name, type, spaceBefore);
    lanes = readLanes();
    return lanes.get(insertIndex);
  }

}
