package ch.veltavan.ivy.process.model.value.style.text;

import ch.veltavan.api.API;

import java.util.function.UnaryOperator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A {@link Style} applied on a part of a text.<br>
 * A StyleRegion has start position, length and the style to apply.
 */
public class StyleRegion
{
  /**
   * Instances are immutable; every change returns a new region.
   */
  private final int startPosition;
  private final int length;
  private final Style style;

  public StyleRegion(int startPosition, int length, Style style)
  {
    // A region never starts before 0 and never covers zero characters, so its end position is
    // never before its start.
    API.checkParameterLowerBorder(startPosition, "startPosition", 0);
    API.checkParameterLowerBorder(length, "length", 1);
    API.checkParameterNotNull(style, "style");

    this.startPosition = startPosition;
    this.length = length;
    this.style = style;
  }

  /**
   * @return start position
   */
  public int getStartPosition()
  {
    return startPosition;
  }

  /**
   * @return end position: {@code startPosition + length - 1}
   */
  public int getEndPosition()
  {
    // Positions are inclusive: start 2 with length 3 ends at 4.
    return startPosition + length - 1;
  }

  /**
   * @return length
   */
  public int getLength()
  {
    return length;
  }

  /**
   * @return style
   */
  public Style getStyle()
  {
    return style;
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("startPosition", startPosition)
        .append("length", length)
        .append("style", style)
        .toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Exact class match, so a subclass instance never equals a StyleRegion.
    if (obj.getClass() != StyleRegion.class)
    {
      return false;
    }
    StyleRegion other = (StyleRegion) obj;
    return new EqualsBuilder()
        .append(startPosition, other.startPosition)
        .append(length, other.length)
        .append(style, other.style)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
        .append(startPosition)
        .append(length)
        .append(style)
        .toHashCode();
  }

  /**
   * @param region to compare with
   * @return true if this style-region overlaps with {@code region}, false if not
   */
  public boolean overlapsWith(StyleRegion region)
  {
    API.checkParameterNotNull(region, "region");

    // Together the four checks cover every case where the two regions share at least one position,
    // identical spans included.
    return overlapsStartOf(region) 
        || overlapsEndOf(region)
        || overlapsCompletely(region)
        || insideOf(region);
  }

  /**
   * @param region to compare with
   * @return true if this style-region overlaps exactly with {@code region}, false if not
   */
  public boolean overlapsExactly(StyleRegion region)
  {
    // Compares position and length only; the styles may differ.
    if (startPosition == region.startPosition
        && length == region.getLength())
    {
      return true;
    }
    return false;
  }

  /**
   * @param region to compare with
   * @return true if this style-region overlaps completely with {@code region}, false if not
   */
  public boolean overlapsCompletely(StyleRegion region)
  {
    if (startPosition <= region.startPosition
        && getEndPosition() >= region.getEndPosition())
    {
      return true;
    }
    return false;
  }

  /**
   * @param region to compare with
   * @return true if {@code region} ends within this style-region before its end, false if not
   */
  public boolean overlapsEndOf(StyleRegion region)
  {
    // True when region's last position lies in this region but not at its end, e.g. this 2..6 and
    // region 0..3.
    if (region.getEndPosition() >= startPosition
        && region.getEndPosition() < getEndPosition())
    {
      return true;
    }
    return false;
  }

  /**
   * @param region to compare with
   * @return true if {@code region} starts within this style-region after its start, false if not
   */
  public boolean overlapsStartOf(StyleRegion region)
  {
    // True when region's first position lies in this region but not at its start, e.g. this 2..6
    // and region 4..9.
    if (region.startPosition > startPosition
        && region.startPosition <= getEndPosition())
    {
      return true;
    }
    return false;
  }

  /**
   * @param region to compare with
   * @return true if this style-region is inside of {@code region}, false if not
   */
  public boolean insideOf(StyleRegion region)
  {
    // The last condition excludes identical spans, which overlapsCompletely reports instead.
    if (startPosition >= region.startPosition
        && getEndPosition() <= region.getEndPosition()
        && (startPosition != region.startPosition || getEndPosition() != region.getEndPosition()))
    {
      return true;
    }
    return false;
  }

  public StyleRegion moveEndTo(int endPosition)
  {
    // The new end must not be before the start, so the length stays at least 1: start 3 moved to
    // end 5 gives length 3.
    API.checkParameterLowerBorder(endPosition, "endPosition", startPosition);
    return new StyleRegion(startPosition, endPosition - startPosition + 1, style);
  }

  public StyleRegion moveStartTo(int startPos)
  {
    int endPosition = getEndPosition();
    // Only the upper border is checked here; a negative startPos is left to the constructor.
    API.checkParameterUpperBorder(startPos, "startPos", endPosition);
    return new StyleRegion(startPos, endPosition - startPos + 1, style);
  }

  public StyleRegion modifyStyle(UnaryOperator<Style> styleModifier)
  {
    return setStyle(styleModifier.apply(style));
  }

  public StyleRegion setStyle(Style style)
  {
    return new StyleRegion(startPosition, length, style);
  }


  public boolean canBeMergedWith(StyleRegion region)
  {
    // Direction matters: region has to follow directly after this one, e.g. this ends at 4 and
    // region starts at 5. Styles are compared with equals.
    if (region.getStartPosition() == getEndPosition() + 1
        && region.getStyle().equals(style))
    {
      return true;
    }
    return false;
  }

  public StyleRegion mergeWith(StyleRegion region)
  {
    API.checkParameter(canBeMergedWith(region), "region", "can not be merged");
    // Spans from this start to region's end: 0..4 merged with 5..7 gives start 0, length 8.
    return new StyleRegion(getStartPosition(), region.getEndPosition() - getStartPosition() + 1, style);
  }
}
