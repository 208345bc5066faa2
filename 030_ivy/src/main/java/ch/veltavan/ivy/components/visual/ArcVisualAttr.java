package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ArcType;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.Map;

public class ArcVisualAttr extends VisualAttr
{
  /**
   * The style is held as an index in text form. ConnectorStyle.getArcStyle(String) parses such
   * text, and 0 selects its first entry.
   */
  public static final String DEFAULT_ARC_STYLE = "0";
  private ArcType type;
  private Waypoints waypoints;
  private EdgeLabelPosition arcLabelPosition = EdgeLabelPosition.DEFAULT;

  public ArcVisualAttr(ArcType type)
  {
    setStyle(DEFAULT_ARC_STYLE);
    this.type = type;
  }

  @Override
  public String toString()
  {
    return "ArcVisualAttr(" + type + "," + getStyle() + "," + getBounds() + ")";
  }

  @Override
  void acceptVisualFieldVisitor(VisualFieldVisitor visitor, ZField field)
  {
    visitor.visitVisibleArc(field, this);
  }

  @Override
  public VisualAttr cloneWithMap(Map<ZField, ZField> gateMap)
  {
    ArcVisualAttr result = (ArcVisualAttr) super.cloneWithMap(gateMap);
    // The waypoints reference is shared with the source, not copied.
    result.waypoints = waypoints;
    return result;
  }

  @Override
  public VisualAttr newVisualAttr()
  {
    // Only the type and style carry over. Waypoints start null and the label position starts at
    // DEFAULT.
    ArcVisualAttr newVA = new ArcVisualAttr(this.type);
    newVA.setStyle(this.getStyle());
    return newVA;
  }

  /**
   * Where the label of the arc is placed.
   *
   * @return the label position.
   */
  public EdgeLabelPosition getArcLabelPosition()
  {
    return arcLabelPosition;
  }

  void setArcLabelPosition(EdgeLabelPosition arcLabelPosition)
  {
    this.arcLabelPosition = arcLabelPosition;
  }

  /**
   * @return position
   */
  public Position getAbsoluteLabelPosition()
  {
    PositionDelta offset = getArcLabelPosition().offset();
    if (waypoints == null)
    {
      // With no waypoints, the label offset is measured from the origin.
      return offset.shiftFromOrigin();
    }

    // Clamps the segment to 0..segments()-1 so that get(segment + 1) stays in range. For example,
    // with 3 segments a stored segment of 5 uses points 2 and 3.
    int segment = getArcLabelPosition().segment();
    segment = Math.max(segment, 0);
    segment = Math.min(segment, waypoints.segments() - 1);

    Position pos1 = waypoints.get(segment);
    Position pos2 = waypoints.get(segment + 1);

    PositionDelta delta = pos1.deltaTo(pos2);

    double ratio = getArcLabelPosition().ratio();

    // The ratio picks a point along the segment. For example, from (0,0) to (100,0) with ratio
    // 0.25 the point is (25,0), and the offset is added after that.
    delta = delta.scale(ratio);

    return pos1.shift(delta).shift(offset);
  }

  /**
   * The position, where the start of the arc will be painted, null if there
   * are no waypoints.
   *
   * @return the start point
   */
  public Position getTailPosition()
  {
    if (waypoints == null)
    {
      return null;
    }
    return waypoints.getSourcePosition();
  }

  /**
   * The position, where the end of the arrow will be painted, null if there
   * are no waypoints.
   *
   * @return the end point of the arrow
   */
  public Position getHeadPosition()
  {
    if (waypoints == null)
    {
      return null;
    }
    return waypoints.getTargetPosition();
  }

  public void copyFrom(ArcVisualAttr va)
  {
    this.type = va.type;
    this.waypoints = va.waypoints;
    // The label position gets a new object here, while the waypoints stay shared with va.
    this.arcLabelPosition = new EdgeLabelPosition(va.arcLabelPosition.segment(), va.arcLabelPosition.ratio(), va.arcLabelPosition.offset());
    this.setStyle(va.getStyle());
  }

  /**
   * The pattern to be used to paint this arc.
   *
   * @return pattern
   */
  public float[] getDashPattern()
  {
    return type.getDashPattern();
  }

  public Waypoints getWaypoints()
  {
    return waypoints;
  }

  public void setWaypoints(Waypoints waypoints)
  {
    this.waypoints = waypoints;
  }

  @Override
  public Bounds getBounds()
  {
    if (waypoints == null)
    {
      return Bounds.EMPTY;
    }
    return waypoints.getBounds();
  }
  public ArcType getType()
  {
    return type;
  }
}
