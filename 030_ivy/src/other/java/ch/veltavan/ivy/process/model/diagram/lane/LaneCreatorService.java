package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess.SwimlaneType;

import java.util.function.Function;

/**
 * Helper that eases creation of {@link DiagramLane}'s and validates arguments for sanity.
 *
 *
 * @see RootDiagramLane
 * @see DiagramPool
 * @see EmbeddedDiagramLane
 */
public class LaneCreatorService<T extends DiagramLane> {

  public final ElementInfoAccess.SwimlaneType type;
  public final Function<LaneCreatorService<T>, T> creator;

  /**
   * The defaults apply until a with or at call changes them. A null distanceToStart means at was
   * never called.
   */
  public int sizeInPx = 0;
  public Integer distanceToStart = null;
  public String name = "";
  public DiagramPool parent = null;

  /**
   * Embedded lanes require a parent pool, so we reload it
   *
   * @param laneApiType subtypes of the API
   * @param creator maps this service onto a lane
   * @param parent the pool that will contain the lane
   * @see #LaneCreatorService(Class, Function)
   */
  public LaneCreatorService(Class<T> laneApiType, Function<LaneCreatorService<T>, T> creator,
          DiagramPool parent) {
    this(laneApiType, creator);
    // The given pool is replaced by the current pool with the same index taken from its diagram.
    this.parent = reload(parent);
  }

  private static DiagramPool reload(DiagramPool parent) {
    // Matching is by index only. If no pool has that index, get() throws NoSuchElementException.
    return (DiagramPool) parent.getDiagram().lanes().pool().stream().filter(p -> p.getIndex() == parent.getIndex())
            .findFirst().get();
  }

  /**
   * Creates an instance that can alter more detailed the given lane.
   * <p>
   * The creator must map this service arguments onto a lane specific constructor.
   * </p>
   *
   * @param laneApiType subtypes of the API
   * @param creator maps this service onto a lane
   */
  public LaneCreatorService(Class<T> laneApiType, Function<LaneCreatorService<T>, T> creator) {
    API.checkParameterNotNull(laneApiType, "type");
    // Any DiagramLane type other than the three listed throws IllegalArgumentException here.
    this.type = toInternalType(laneApiType);

    // Pools get 384 and root lanes get 192. LANE_IN_POOL keeps size 0 unless withSize is called.
    if (type == SwimlaneType.LANE) {
      withSize(DefaultSize.LANE);
    } else if (type == SwimlaneType.POOL) {
      withSize(DefaultSize.POOL);
    }

    API.checkParameterNotNull(creator, "creator");
    this.creator = creator;
  }

  private SwimlaneType toInternalType(Class<? extends DiagramLane> lane) {
    // The checks run in order and the first match wins, so the pool check takes precedence.
    if (DiagramPool.class.isAssignableFrom(lane)) {
      return SwimlaneType.POOL;
    }
    if (RootDiagramLane.class.isAssignableFrom(lane)) {
      return SwimlaneType.LANE;
    }
    if (EmbeddedDiagramLane.class.isAssignableFrom(lane)) {
      return SwimlaneType.LANE_IN_POOL;
    }
    throw new IllegalArgumentException("The type '" + lane.getName() + "' is not a valid lane type");
  }

  /**
   * @param theSizeInPx the size of the lane in pixels
   * @return service on chain
   */
  public LaneCreatorService<T> withSize(int theSizeInPx) {
    // Called after construction, this overrides the default size set by the constructor.
    sizeInPx = theSizeInPx;
    return this;
  }

  /**
   * @param theName human friendly name of the lane
   * @return service on chain
   */
  public LaneCreatorService<T> withName(String theName) {
    name = theName;
    return this;
  }

  /**
   * Places the lane at a given (relative) distance to its start
   *
   * @param theDistanceToStart distance to the start in pixels
   * @return service on chain
   */
  public LaneCreatorService<T> at(int theDistanceToStart) {
    distanceToStart = theDistanceToStart;
    return this;
  }

  /**
   * Creates the lane.
   *
   * @return a typed lane instance
   */
  public T create() {
    // Each call hands the current field values to the creator, so create can run again after
    // changing them.
    return creator.apply(this);
  }

  private interface DefaultSize {
    int LANE = 192;
    int POOL = 384;
  }
}
