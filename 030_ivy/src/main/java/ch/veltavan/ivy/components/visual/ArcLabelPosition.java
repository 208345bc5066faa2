/*
 * Immutable value that places an arc label by a segment index, a fraction along that segment and a
 * pixel offset from the resulting point, with value equality.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

public class ArcLabelPosition
{
  /**
   * Midpoint of the first segment with no offset.
   */
  public static final ArcLabelPosition DEFAULT_ARC_LABEL_POSITION = new ArcLabelPosition(0, 0.5, new PositionDelta(0,0));
  
  private final int segment;
  private final double ratio;
  private final PositionDelta offset;

  public ArcLabelPosition(int segment, double ratio, PositionDelta offset)
  {
    this.segment = segment;
    this.ratio = ratio;
    this.offset = offset;
  }

  @Override
  public String toString()
  {
    return new StringBuilder("(")
      .append(segment).append(",")
      .append(ratio).append(",")
      .append(offset)
      .append(")").toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ArcLabelPosition))
    {
      return false;
    }
    ArcLabelPosition alp = (ArcLabelPosition)obj;
    if (segment == alp.segment && ratio == alp.ratio && offset.equals(alp.offset))
    {
      return true;
    }
    return false;
  }

  /**
   * Hashes only the segment, which stays consistent with equals because equal positions share
   * their segment.
   */
  @Override
  public int hashCode()
  {
    return segment;
  }

  public final int getSegment()
  {
    return segment;
  }

  public final double getRatio()
  {
    return ratio;
  }

  public final PositionDelta getOffset()
  {
    return offset;
  }

}
