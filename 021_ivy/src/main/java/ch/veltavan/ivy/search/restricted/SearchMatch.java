package ch.veltavan.ivy.search.restricted;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * A search match represents a match containing a matching text inside an objects field.
 * A <code>SearchMatch</code> represents a search result that is directly consumable by players,
 * they can see e.g. the matching text.
 * The search match also contains the searched object that matches to the search pattern.
 * Subclasses / clients can use <code>D</code> to place the matching object in <code>SearchMatch</code>.
 * More detailed searched objects have to get their matching text out of their searchable field
 * indenpendently, FullTextSearch / Index based search mechanisms e.g. have to search for the
 * right field matching text themselves and put it in the generic <code>SearchMatch</code>.
 * </p>
 *
 * @param <T> type of field that was searched in
 * @param <D> type of the matching object
 */
public class SearchMatch<T extends ISearchableField, D>
{
  private D matchingObject;

  private T matchingField;

  private String matchingText;

  /**
   * Offset/length pairs into matchingText. addMatchingRegion keeps every stored region within the
   * text.
   */
  private List<Region> matchingRegions = new ArrayList<Region>();

  public SearchMatch(D matchingObject, T matchingField, String matchingText)
  {
    this.matchingObject = matchingObject;
    this.matchingField = matchingField;
    this.matchingText = matchingText;
  }

  public D getMatchingObject()
  {
    return this.matchingObject;
  }

  public String getMatchingText()
  {
    return this.matchingText;
  }

  public T getMatchingField()
  {
    return this.matchingField;
  }

  public List<Region> getMatchingRegions()
  {
    // Read-only view, so regions can only be added through addMatchingRegion and its bounds
    // checks.
    return Collections.unmodifiableList(this.matchingRegions);
  }

  public void addMatchingRegion(Region region)
  {
    API.checkParameterNotNull(region, "region");
    // The offset must lie inside the text. An empty matchingText therefore accepts no region at
    // all. With text "abcde" (length 5): offset 4 with length 1 is accepted, offset 5 is rejected
    // even with length 0, and offset 3 with length 3 is rejected below because 3+3 > 5.
    if (region.getOffset() >= matchingText.length())
    {
      throw new IllegalArgumentException("Parameter region is not within matching text. Offset is to high");
    }
    if (region.getOffset() + region.getLength() > matchingText.length())
    {
      throw new IllegalArgumentException("Parameter region is not within matching text. Length is to high");
    }
    this.matchingRegions.add(region);
  }

  /**
   * A region simply defines a offset / length pair. Receivers of this region should know what value
   * has the reference to define the offset / length to (e.g. the text of the {@link SearchMatch}).
   */
  public static class Region
  {
    private int offset;

    private int length;

    public Region(int offset, int length)
    {
      // Negative values are rejected, so the end of a region is never before its offset.
      API.checkParameterLowerBorder(offset, "offset", 0);
      API.checkParameterLowerBorder(length, "length", 0);
      this.offset = offset;
      this.length = length;
    }

    public int getLength()
    {
      return length;
    }

    public int getOffset()
    {
      return offset;
    }

    private int getEnd()
    {
      return offset + length;
    }

    /**
     * Both regions are treated as closed ranges [offset, end], so regions that only touch count as
     * overlapping. Take this offset 2, length 3 (end 5). Testee offset 5, length 2 gives true by
     * the first check. Testee offset 0, length 2 (end 2) gives true by the second. Testee offset
     * 0, length 1 (end 1) gives false.
     */
    public boolean overlaps(Region testee)
    {
      // Possibilities:
      //
      //     -------------------
      //     ^  ^     ^        ^
      //     o  e     o        e
      //
      //     o--------e -> Result is TRUE
      //     testee has offset which is in range [o, e] of this
      
      //     -------------------
      //     ^  ^     ^        ^
      //     o  e     o        e
      //
      //     o--------e -> Result is TRUE
      //     testee has end which is in range [o, e] of this
      
      //     -------------------
      //     ^  ^     ^        ^
      //     o  e     o        e
      //
      //     o-----------------e -> Result is FALSE
      //     testee has offset which is beyond offset and end of this
      //     This is true because testee end is always beyond or equals to offset of testee as offset and length of testee cannot both be negative.
      if ((testee.getOffset() >= this.getOffset() && testee.getOffset() <= this.getEnd()))
      {
        return true;
      }
      
      //     -------------------
      //     ^  ^     ^        ^
      //     o  e     o        e
      //
      //     o-----------------e -> Result is FALSE
      //     testee has end which is before this offset
      //     This is true because testee offset is always before or equals to end of testee as offset and length of testee cannot both be negative
      //         (but can both be zero, so we need to check for where testee is positioned before this offset  
      if (testee.getEnd() <= this.getEnd() && testee.getEnd() >=this.getOffset())
      {
        return true;
      }
      
      // testee encloses this completely
      if (testee.getOffset() <= this.getOffset() && testee.getEnd() >= this.getEnd())
      {
        return true;
      }
      
      // Otherwise FALSE
      return false;
    }
    
    @Override
    public int hashCode()
    {
      // Uses the same two fields as equals, so equal regions have equal hash codes.
      return new HashCodeBuilder().append(length).append(offset).toHashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof Region))
      {
        return false;
      }
      Region other = (Region)obj;
      return new EqualsBuilder().append(offset, other.offset).append(length, other.length).isEquals();
    }
    
    @Override
    public String toString()
    {
      return new StringBuilder("Region [offset=")
      	.append(offset)
      	.append(", length=")
      	.append(length)
      	.append("]")
      	.toString();
    }
  }
}
