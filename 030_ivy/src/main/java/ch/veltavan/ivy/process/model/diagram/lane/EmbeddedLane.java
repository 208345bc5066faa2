/*
 * A lane nested inside a Pool: it keeps the shared lane data plus a fixed, non-null reference to
 * the pool that owns it.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;

public class EmbeddedLane extends Lane
{
  private final Pool parent;

  public EmbeddedLane(LaneData laneData, Pool parent)
  {
    super(laneData);
    API.checkParameterNotNull(parent, "parent");
    this.parent = parent;
  }

  public Pool getParent()
  {
    return parent;
  }
}
