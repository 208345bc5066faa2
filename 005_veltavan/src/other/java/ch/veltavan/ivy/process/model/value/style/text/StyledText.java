/*
 * Holds an immutable text plus a list of non-overlapping style regions, and builds new instances
 * instead of changing this one. addStyle and modifyStyle walk the current regions in list order,
 * trimming, splitting, dropping or restyling the ones that meet the requested range and slotting
 * the new region in. Each then joins touching equal-style neighbours with mergeRegions and passes
 * the result through the constructor, which rejects any overlap. Since both the insertion point
 * and the merge only look at list order, they rely on the regions being kept sorted by start
 * position.
 */
package ch.veltavan.ivy.process.model.value.style.text;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A text with styling applied on (parts of) the text.<br>
 * All operations to get an altered {@link StyledText} are non-mutating.
 */
public class StyledText
{
  private final String text;
  private final List<StyleRegion> styleRegions;

  public StyledText(String text)
  {
    this(text, Collections.emptyList());
  }

  public StyledText(String text, List<StyleRegion> styleRegions)
  {
    API.checkParameterNotNull(styleRegions, "styleRegions");
    // Regions are checked only against each other, not against the length of text.
    API.checkParameter(hasNoOverlappingRegions(styleRegions), "styleRegions", "has overlapping regions");

    this.text = text;
    // The caller's list is wrapped, not copied, so getStyleRegions hands out this read-only view.
    this.styleRegions = Collections.unmodifiableList(styleRegions); 
  }

  /**
   * Compares every ordered pair, so it is quadratic in the number of regions. Pairs are skipped by
   * identity only, so two distinct but equal regions count as overlapping, because each covers the
   * other completely.
   */
  private static boolean hasNoOverlappingRegions(List<StyleRegion> regions)
  {
    if (regions.isEmpty())
    {
      return true;
    }
    for (StyleRegion region1 : regions)
    {
      for (StyleRegion region2 : regions)
      {
        if (region1 != region2)
        {
          if (region1.overlapsWith(region2))
          {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * @return the text
   */
  public String getText()
  {
    return text;
  }

  
  /**
   * @param text text which should be used as text
   */
  public StyledText setText(String text)
  {
    // The result carries no style regions, so all existing styling is dropped.
    return new StyledText(text);
  }

  /**
   * @param textToAppend the text to append
   * @param style style to be applied to the appended text
   */
  public StyledText appendText(String textToAppend, Style style)
  {
    API.checkParameterNotNull(style, "style");
    API.checkParameterNotNull(textToAppend, "textToAppend");

    // The appended part starts right after the old text, so for old text "ab" and "cd" the region
    // is start 2, length 2. An empty textToAppend fails the length check in addStyle.
    int startPosition = text.length();
    int length = textToAppend.length();

    return new StyledText(text + textToAppend, styleRegions)
        .addStyle(startPosition, length, style);
  }

  /**
   * @return style regions in this styled text
   */
  public List<StyleRegion> getStyleRegions()
  {
    return styleRegions;
  }

  /**
   * <b>Note:</b> if provided styleRegion overlaps with existing one, that existing one is overwritten
   * @param startPosition start position of the style region
   * @param length length of the style region
   * @param style style of the style region
   * @return styled text with the given style region being added
   */
  public StyledText addStyle(int startPosition, int length, Style style)
  {
    // The range checks require at least one character, lying entirely inside the text.
    API.checkParameterRange(startPosition, "startPosition", 0, text.length() - 1);
    API.checkParameterRange(length, "length", 1, text.length() - startPosition);
    API.checkParameterNotNull(style, "style");
    
    StyleRegion newRegion = new StyleRegion(startPosition, length, style);

    List<StyleRegion> newRegions = new ArrayList<>(styleRegions.size() + 1);
    boolean added = false;
    for (StyleRegion region : styleRegions)
    {
      // Puts the new region before the first existing region that starts after it, which keeps the
      // list sorted by start.
      if (!added && region.getStartPosition() > newRegion.getStartPosition())
      {
        newRegions.add(newRegion);
        added = true;
      }

      if (!newRegion.overlapsWith(region))
      {
        newRegions.add(region);
        continue;
      }

      // The complete-cover test must come before the end and start tests. A region sharing the new
      // start but ending earlier would also pass overlapsEndOf, and trimming it to end before that
      // start would fail moveEndTo's bound.
      if (newRegion.overlapsCompletely(region))
      {
        // discard
        continue;
      }
      else if (newRegion.overlapsEndOf(region))
      {
        // The region starts before the new one and ends inside it, so only its head before the new
        // start survives.
        StyleRegion preRegion = region.moveEndTo(newRegion.getStartPosition() - 1);
        newRegions.add(preRegion);
        continue;
      }
      else if (newRegion.overlapsStartOf(region))
      {
        // The region starts inside the new one and runs past it, so only its tail after the new
        // end survives.
        StyleRegion posRegion = region.moveStartTo(newRegion.getEndPosition() + 1);
        newRegions.add(posRegion);
        continue;
      }
      else 
      {
        // The new region lies strictly inside this one. For an existing region at 2..7 and a new
        // one at 4..5, the result is 2..3, 4..5 and 6..7.
        if (region.getStartPosition() != newRegion.getStartPosition())
        {
          StyleRegion preRegion = region.moveEndTo(newRegion.getStartPosition() - 1);
          newRegions.add(preRegion);
        }
        newRegions.add(newRegion);
        if (region.getEndPosition() != newRegion.getEndPosition())
        {          
          StyleRegion posRegion = region.moveStartTo(newRegion.getEndPosition() + 1);
          newRegions.add(posRegion);
        }
        added = true;
      }
    }

    if (!added)
    {
      newRegions.add(newRegion);
    }

    // Merging can join the new region with a neighbour that already has the same style.
    newRegions = mergeRegions(newRegions);
    return new StyledText(this.text, newRegions);
  }

  /**
   * Applies {@code styleModifier} to the styles within the given range. Parts of the range
   * without an existing style get the modified default style.
   * @param startPosition start position of the range
   * @param length length of the range
   * @param styleModifier modifier applied to the styles in the range
   * @return styled text with the modified styles
   */
  public StyledText modifyStyle(int startPosition, int length, UnaryOperator<Style> styleModifier)
  {
    API.checkParameterRange(startPosition, "startPosition", 0, text.length() - 1);
    API.checkParameterRange(length, "length", 1, text.length() - startPosition);
    API.checkParameterNotNull(styleModifier, "styleModifier");

    // Range parts not covered by any region get the modifier applied to the default style.
    // newRegion stands for the part of the range not yet handled, and it shrinks as regions are
    // consumed.
    StyleRegion newRegion = new StyleRegion(startPosition, length, Style.DEFAULT)
        .modifyStyle(styleModifier);

    List<StyleRegion> newRegions = new ArrayList<>(styleRegions.size() + 1);
    
    boolean added = false;
    for (StyleRegion region : styleRegions)
    {
      // Unlike addStyle, this inserts only once the existing region starts past the pending
      // range's end.
      if (!added && region.getStartPosition() > newRegion.getEndPosition())
      {
        newRegions.add(newRegion);
        added = true;
      }
      
      if (!newRegion.overlapsWith(region))
      {
        newRegions.add(region);
        continue;
      }

      if (newRegion.overlapsExactly(region))
      {
        region = region.modifyStyle(styleModifier);
        newRegions.add(region);
        added = true;
        continue;
      }

      // The range covers the region. Example with a region at 3..4 and a range of 1..6: this adds
      // 1..2 with the modified default, then 3..4 with the region's style modified, and leaves
      // 5..6 pending.
      if (newRegion.overlapsCompletely(region))
      {
        if (region.getStartPosition() != newRegion.getStartPosition())
        {
          newRegions.add(newRegion.moveEndTo(region.getStartPosition() - 1));
          added = true;
        }
        
        {
          region = region.modifyStyle(styleModifier);
          newRegions.add(region);
        }

        if (region.getEndPosition() == newRegion.getEndPosition())
        {
          // done;
        }
        else
        {
          newRegion = newRegion.moveStartTo(region.getEndPosition() + 1);
          // The remaining part of the range still has to be inserted, either before a later region
          // or at the end.
          added = false;
        }
        continue;
      }

      if (newRegion.overlapsStartOf(region))
      {
        // The range starts first and the region runs past its end. The gap before the region gets
        // the modified default, the shared part gets the region's modified style and the region's
        // rest keeps its style.
        newRegions.add(newRegion.moveEndTo(region.getStartPosition() - 1));
        newRegions.add(region.moveEndTo(newRegion.getEndPosition()).modifyStyle(styleModifier));
        newRegions.add(region.moveStartTo(newRegion.getEndPosition() + 1));
        added = true;
        continue;
      }
      
      if (newRegion.overlapsEndOf(region))
      {
        // The region starts before the range and ends inside it. Its head keeps its style, its
        // tail is restyled, and the range continues after the region without being marked as
        // added.
        newRegions.add(region.moveEndTo(newRegion.getStartPosition() - 1));
        newRegions.add(region.moveStartTo(newRegion.getStartPosition()).modifyStyle(styleModifier));
        newRegion = newRegion.moveStartTo(region.getEndPosition() + 1);
        continue;
      }
      
      {
        // The range lies strictly inside the region, so the region is split and only the middle
        // gets the region's modified style.
        if (region.getStartPosition() < newRegion.getStartPosition())
        {
          newRegions.add(region.moveEndTo(newRegion.getStartPosition() - 1));
        }
        newRegions.add(newRegion.setStyle(region.modifyStyle(styleModifier).getStyle()));
        if (region.getEndPosition() > newRegion.getEndPosition())
        {
          newRegions.add(region.moveStartTo(newRegion.getEndPosition() + 1));
        }
        added = true;
      }
    }
    
    if (!added)
    {
      newRegions.add(newRegion);
    }

    newRegions = mergeRegions(newRegions);
    return new StyledText(this.text, newRegions);
  }

  /**
   * Joins only list neighbours where the next starts right after the current end and has an equal
   * style, for example 0..2 and 3..5 in style S become 0..5. Lists with fewer than two entries
   * come back as the same list.
   */
  private static List<StyleRegion> mergeRegions(List<StyleRegion> regions)
  {
    if (regions.size() < 2)
    {
      return regions;
    }
    
    List<StyleRegion> mergedRegions = new ArrayList<>();
    
    StyleRegion current = regions.get(0);
    for (StyleRegion region : regions)
    {
      // Skips the first element, which is already the current region, by identity.
      if (region == current)
      {
        continue;
      }
      
      if (current.canBeMergedWith(region))
      {
        current = current.mergeWith(region);
        continue;
      }
      else
      {
        mergedRegions.add(current);
        current = region;
      }
    }
    mergedRegions.add(current);
    
    return mergedRegions;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(text);
    if (!styleRegions.isEmpty())
    {
      builder.append(" ");
      builder.append(styleRegions);
    }
    return builder.toString();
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
    // Requires the exact class, so instances of a subclass never equal a StyledText.
    if (obj.getClass() != StyledText.class)
    {
      return false;
    }
    StyledText other = (StyledText) obj;
    return new EqualsBuilder()
        .append(text, other.text)
        .append(styleRegions, other.styleRegions)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
        .append(text)
        .append(styleRegions)
        .toHashCode();
  }
}
