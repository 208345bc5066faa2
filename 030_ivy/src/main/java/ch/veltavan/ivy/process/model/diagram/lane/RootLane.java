/*
 * A top-level lane kind that adds nothing beyond the shared Lane behaviour.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

public class RootLane extends Lane
{ 
  public RootLane(LaneData laneData)
  {
    super(laneData);
  }
}
