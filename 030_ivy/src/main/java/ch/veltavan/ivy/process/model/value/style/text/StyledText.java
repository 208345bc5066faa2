/*
 * Pairs a text with a list of style regions, which the constructor rejects if any two overlap;
 * every change returns a new StyledText. addStyle and modifyStyle walk the existing regions in
 * list order, cut or split those the new span touches, and slot the new span in by position. Their
 * result goes through mergeRegions, which joins neighbours that canBeMergedWith allows. appendText
 * extends the text and then styles the added part through addStyle.
 */
package ch.veltavan.ivy.process.model.value.style.text;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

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
    API.checkParameter(hasNoOverlappingRegions(styleRegions), "styleRegions", "has overlapping regions");
    
    this.text = text;
    // Wraps the caller's list in a read-only view without copying it, so that list must not change
    // afterwards.
    this.styleRegions = Collections.unmodifiableList(styleRegions);
  }
  
  /**
   * Compares every ordered pair, quadratic in the region count, and skips only a region compared
   * with itself by identity.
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
        if (region1 == region2)
        {
          continue;
        }
        
        if (region1.overlapsWith(region2))
        {
          return false;
        }
      }
    }
    return true;
  }

  public String getText()
  {
    return text;
  }
  
  /**
   * Drops all style regions; only the new text carries over.
   */
  public StyledText setText(String text)
  {
    return new StyledText(text);
  }
  
  public StyledText appendText(String textToAppend, Style style)
  {
    API.checkParameterNotNull(style, "style");
    API.checkParameterNotNull(textToAppend, "textToAppend");
    
    // The appended part starts at the old length: appending "cd" to "ab" styles start 2, length 2.
    // An empty textToAppend gives length 0, which is outside the range addStyle checks.
    int startPosition = text.length();
    int length = textToAppend.length();
    return new StyledText(text+textToAppend, styleRegions)
            .addStyle(startPosition, length, style);
  }

  public List<StyleRegion> getStyleRegions()
  {
    return styleRegions;
  }
  
  public StyledText addStyle(int startPosition, int length, Style style)
  {
    // For the text "hello", a start of 3 allows lengths 1 to 2, so a region never runs past the
    // last character.
    API.checkParameterRange(startPosition, "startPosition", 0, text.length()-1);
    API.checkParameterRange(length, "length", 1, text.length()-startPosition);
    API.checkParameterNotNull(style, "style");
    
    StyleRegion newRegion = new StyleRegion(startPosition, length, style);
    List<StyleRegion> newRegions = new ArrayList<>(styleRegions.size()+1);
    boolean added = false;
    for (StyleRegion region : styleRegions)
    {
      // The new region goes before the first region that starts after it, which keeps the list in
      // start order as long as the input was.
      if (added == false && region.getStartPosition() > newRegion.getStartPosition())
      {
        newRegions.add(newRegion);
        added = true;
      }
      
      if (!newRegion.overlapsWith(region))
      {
        newRegions.add(region);
      }
      else
      {
        // Regions for which overlapsCompletely holds are dropped, since the new style replaces
        // them; partial overlaps are trimmed below.
        if (!newRegion.overlapsCompletely(region))
        {
          if (newRegion.overlapsEndOf(region))
          {
            newRegions.add(region.moveEndTo(newRegion.getStartPosition()-1));
          }
          else if (newRegion.overlapsStartOf(region))
          {
            newRegions.add(region.moveStartTo(newRegion.getEndPosition()+1));
          }
          else
          {
            // The new region lies inside this one and splits it. With a region at 0..9 and a new
            // region at 3..4, the left part ends at 2, the new region follows, and the right part
            // starts at 5. Either part is skipped when its edge coincides with the new region's.
            if (region.getStartPosition() != newRegion.getStartPosition())
            {
              newRegions.add(region.moveEndTo(newRegion.getStartPosition()-1));
            }
            
            newRegions.add(newRegion);
            
            if (region.getEndPosition() != newRegion.getEndPosition())
            {
              newRegions.add(region.moveStartTo(newRegion.getEndPosition()+1));
            }

            added = true;
          }
        }
      }
    }
    // No region started after the new one and none was split, so it belongs at the end.
    if (!added)
    {
      newRegions.add(newRegion);
    }
    
    newRegions = mergeRegions(newRegions);
    return new StyledText(text, newRegions);
  }
  
  public StyledText modifyStyle(int startPosition, int length, UnaryOperator<Style> styleModifier)
  {
    API.checkParameterRange(startPosition, "startPosition", 0, text.length()-1);
    API.checkParameterRange(length, "length", 1, text.length()-startPosition);
    API.checkParameterNotNull(styleModifier, "styleModifier");
    
    // Spans with no existing region get the modifier applied to Style.DEFAULT; covered spans get
    // it applied to their own style.
    StyleRegion newRegion = new StyleRegion(startPosition, length, Style.DEFAULT)
            .modifyStyle(styleModifier);
    List<StyleRegion> newRegions = new ArrayList<>(styleRegions.size()+1);
    boolean added = false;
    for (StyleRegion region : styleRegions)
    {
      // Compares with the end, so the pending newRegion is only placed before a region it cannot
      // reach.
      if (added == false && region.getStartPosition() > newRegion.getEndPosition())
      {
        newRegions.add(newRegion);
        added = true;
      }
      
      if (!newRegion.overlapsWith(region))
      {
        newRegions.add(region);
      }
      else
      {
        if (newRegion.overlapsExactly(region))
        {
          region = region.modifyStyle(styleModifier);
          newRegions.add(region);
          added = true;
        }
        else if (newRegion.overlapsCompletely(region))
        {
          // Example: text length 10, region 2..5, modifyStyle(0, 10, m). Positions 0..1 get
          // m(DEFAULT), and 2..5 get m of the region's style. newRegion then shrinks to start at 6
          // with added reset, so unless a later region claims the span, the end of the loop
          // appends 6..9 with m(DEFAULT).
          if (region.getStartPosition() != newRegion.getStartPosition())
          {
            newRegions.add(newRegion.moveEndTo(region.getStartPosition()-1));
            added = true;
          }
          
          newRegions.add(region.modifyStyle(styleModifier));
          
          if (region.getEndPosition() != newRegion.getEndPosition())
          {
            newRegion = newRegion.moveStartTo(region.getEndPosition()+1);
            added = false;
          }
        }
        else if (newRegion.overlapsStartOf(region))
        {
          newRegions.add(newRegion.moveEndTo(region.getStartPosition()-1));
          newRegions.add(region.moveEndTo(newRegion.getEndPosition())
                  .modifyStyle(styleModifier));
          newRegions.add(region.moveStartTo(newRegion.getEndPosition()+1));
          added = true;
        }
        else if (newRegion.overlapsEndOf(region))
        {
          newRegions.add(region.moveEndTo(newRegion.getStartPosition()-1));
          newRegions.add(region.moveStartTo(newRegion.getStartPosition())
                  .modifyStyle(styleModifier));
          // The rest of newRegion after this region is carried to the following regions rather
          // than added now.
          newRegion = newRegion.moveStartTo(region.getEndPosition() + 1);
        }
        else
        {
          if (region.getStartPosition() < newRegion.getStartPosition())
          {
            newRegions.add(region.moveEndTo(newRegion.getStartPosition()-1));
          }
          
          newRegions.add(newRegion.setStyle(region.modifyStyle(styleModifier).getStyle()));
          
          if (region.getEndPosition() > newRegion.getEndPosition())
          {
            newRegions.add(region.moveStartTo(newRegion.getEndPosition()+1));
          }

          added = true;
        }
      }
    }
    if (!added)
    {
      newRegions.add(newRegion);
    }
    
    newRegions = mergeRegions(newRegions);
    return new StyledText(text, newRegions);
  }

  private static List<StyleRegion> mergeRegions(List<StyleRegion> regions)
  {
    if (regions.size() < 2)
    {
      return regions;
    }
    
    List<StyleRegion> mergedRegions = new ArrayList<>();
    StyleRegion regionBefore = regions.get(0);
    
    // Folds each region into its predecessor while canBeMergedWith allows. Only list neighbours
    // are joined, so this relies on start order. The identity check skips the first element, which
    // already seeds regionBefore.
    for (StyleRegion region : regions)
    {
      if (region != regionBefore)
      {
        if (regionBefore.canBeMergedWith(region))
        {
          regionBefore = regionBefore.mergeWith(region);
        }
        else
        {
          mergedRegions.add(regionBefore);
          regionBefore = region;
        }
      }
    }
    mergedRegions.add(regionBefore);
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
    
    // Exact class match, so an instance of a subclass is never equal to a StyledText.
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
