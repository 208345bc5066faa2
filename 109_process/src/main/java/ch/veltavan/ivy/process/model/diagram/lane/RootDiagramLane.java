package ch.veltavan.ivy.process.model.diagram.lane;

/**
 * A diagram swim lane on the top level, not part of a pool
 */
public class RootDiagramLane extends DiagramLane
{
  /**
   * LaneCreatorService maps this type to SwimlaneType.LANE.
   */
  public RootDiagramLane(LaneData laneData)
  {
    super(laneData);
  }
}
