/*
 * Builder for a new lane that collects name, size, position and an optional parent pool, then
 * creates the lane in two steps. The relativize function turns the absolute position into an
 * insert index and offset, and the creator function builds the lane of type T from that result.
 * The default size depends on the lane kind derived from the requested class. After creation, an
 * embedded lane's parent pool is enlarged if its children no longer fit.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;

import java.util.Objects;
import java.util.function.Function;

public class LaneCreatorService<T extends DiagramLane>
{
  private final SwimlaneType type;
  private final Function<NewRelativeLane, T> creator;
  private final Function<NewAbsoluteLane, NewRelativeLane> relativize;

  /**
   * Output of relativize: the position given as an insert index plus an offset.
   */
  public record NewRelativeLane(int insertIndex, int offset, NewLane lane)
  {
  }

  public record NewLane(SwimlaneType type, String name, int sizeInPx, DiagramPool parent)
  {
  }

  /**
   * distanceToStart stays null when at was never called.
   */
  public record NewAbsoluteLane(Integer distanceToStart, NewLane lane)
  {
  }

  /**
   * Defaults in pixels; LANE_IN_POOL has none, so an embedded lane's size stays 0 unless withSize
   * is called.
   */
  private interface DefaultSize {
    int LANE = 192;
    int POOL = 384;
  }

  private int sizeInPx = 0;
  private Integer distanceToStart = null;
  private String name = "";
  private DiagramPool parent = null;

  public LaneCreatorService(
      Class<T> laneApiType,
      Function<NewAbsoluteLane, NewRelativeLane> relativize, Function<NewRelativeLane, T> creator,
      DiagramPool parent)
  {
    this(laneApiType, relativize, creator);
    this.parent = reload(parent);
  }

  /**
   * Looks the pool up again by index among the diagram's current pools, so the builder uses the
   * pool instance the diagram now holds; get throws if no pool has that index.
   */
  private static DiagramPool reload(DiagramPool parent)
  {
    return parent.getDiagram().lanes().pool()
        .stream()
        .filter(p -> p.getIndex() == parent.getIndex()).findFirst().get();
  }

  public LaneCreatorService(
      Class<T> laneApiType,
      Function<NewAbsoluteLane, NewRelativeLane> relativize, Function<NewRelativeLane, T> creator)
  {
    API.checkParameterNotNull(laneApiType, "type");
    this.type = toInternalType(laneApiType);
    if (type == SwimlaneType.LANE)
    {
      withSize(DefaultSize.LANE);
    }
    else if (type == SwimlaneType.POOL)
    {
      withSize(DefaultSize.POOL);
    }
    API.checkParameterNotNull(relativize, "relativize");
    this.relativize = relativize;
    API.checkParameterNotNull(creator, "creator");
    this.creator = creator;
  }

  /**
   * DiagramPool is tested first; a class that is none of the three lane kinds throws
   * IllegalArgumentException.
   */
  private SwimlaneType toInternalType(Class<? extends DiagramLane> lane)
  {
    if (DiagramPool.class.isAssignableFrom(lane))
    {
      return SwimlaneType.POOL;
    }
    else if (RootDiagramLane.class.isAssignableFrom(lane))
    {
      return SwimlaneType.LANE;
    }
    else if (EmbeddedDiagramLane.class.isAssignableFrom(lane))
    {
      return SwimlaneType.LANE_IN_POOL;
    }
    throw new IllegalArgumentException("The type '" + lane.getName() + "' is not a valid lane type");
  }

  /**
   * Sets the size of this lane.
   * 
   * @param theSizeInPx the size in pixels
   * @return this
   */
  public LaneCreatorService<T> withSize(int theSizeInPx)
  {
    this.sizeInPx = theSizeInPx;
    return this;
  }

  /**
   * The name of the lane
   * 
   * @param theName a name
   * @return this
   */
  public LaneCreatorService<T> withName(String theName)
  {
    // A null name is stored as an empty string.
    this.name = Objects.toString(theName, "");
    return this;
  }

  /**
   * Distance of the new lane to the start of the diagram
   * 
   * @param theDistanceToStart the distance in pixels
   * @return this
   */
  public LaneCreatorService<T> at(int theDistanceToStart)
  {
    this.distanceToStart = theDistanceToStart;
    return this;
  }

  /**
   * Create a new lane
   * 
   * @return the created lane
   */
  public T create()
  {
    var absolute = new NewAbsoluteLane(distanceToStart, new NewLane(type, name, sizeInPx, parent));
    var relative = relativize.apply(absolute);
    var lane = creator.apply(relative);
    // A new child can push the children's total past the pool's size; for example, children
    // totalling 400 in a 384 pool resize the pool to 400.
    if (lane instanceof EmbeddedDiagramLane embedded)
    {
      ensureMinimalSize(embedded.getParent());
    }
    return lane;
  }

  private static void ensureMinimalSize(DiagramPool parent)
  {
    int totalSize = parent.getSizeOfAllChildLanes();
    if (parent.getSizeInPx() < totalSize)
    {
      parent.resize(totalSize);
    }
  }
}
