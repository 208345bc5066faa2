package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public record EdgeLabelPosition(
        int segment, // index of segment between two waypoints on which this label is positioned
        double ratio, // value 0.0 to 1 where the label is placed on the segment to the end
        PositionDelta offset)
{
  /**
   * Middle of the first segment, no offset.
   */
  public static final EdgeLabelPosition DEFAULT = new EdgeLabelPosition(0, 0.5, new PositionDelta(0, 0));

  /**
   * Segment is clamped to the valid range. Example: points (0,0),(10,0),(10,20), segment 1, ratio
   * 0.5, offset (2,0) gives (10,10) shifted to (12,10).
   */
  public Position evalAbsolutePositionFor(Waypoints waypoints)
  {
    // Without waypoints the offset is applied from the origin.
    if (waypoints == null)
    {
      return offset.shiftFromOrigin();
    }

    var matchSegment = Math.max(segment, 0);
    matchSegment = Math.min(matchSegment, waypoints.segments() - 1);
    var pos1 = waypoints.get(matchSegment);
    var pos2 = waypoints.get(matchSegment + 1);

    var delta = pos1.deltaTo(pos2);
    delta = delta.scale(ratio);
    return pos1.shift(delta).shift(offset);
  }

  public EdgeLabelPosition offset(PositionDelta newDelta)
  {
    return new EdgeLabelPosition(segment, ratio, newDelta);
  }
}
