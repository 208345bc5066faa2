/*
 * Lane kinds that LaneCreatorService derives from the requested lane class.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

public enum SwimlaneType
{
  POOL,
  LANE,
  LANE_IN_POOL;
}
