/*
 * Declares a search over script text for places that access given bean fields. Each hit is
 * returned as a Match of start offset and matched text.
 */
package ch.veltavan.ivy.scripting.language;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public interface IIvyScriptSearchService
{
  Set<Match> findBeanAttributesAccessor(String expression, IIvyScriptContext context, Set<IIvyField> attributes) throws IvyScriptException;
  
  /**
   * Equality and hashCode both use offset and text alone, so two equal hits collapse into one
   * entry of the result set.
   */
  public static class Match
  {
     int offset;
     String matchingText;
    
    /**
     * Rejects a start below zero and an empty text.
     */
    public Match(int startPos, String matchingText)
    {
      API.checkParameterLowerBorder(startPos, "startPos", 0);
      API.checkNotEmpty(matchingText, "matchingText");
      this.offset = startPos;
      this.matchingText = matchingText;
    }
    
    public String getMatchingText()
    {
      return matchingText;
    }
    
    public int getOffset()
    {
      return offset;
    }
    
    public int getLength()
    {
      return matchingText.length();
    }
    
    /**
     * Exclusive end: offset 4 with text "name" gives length 4 and end offset 8.
     */
    public int getEndOffset()
    {
      return offset + getLength();
    }
    
    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }
      if (obj instanceof Match)
      {
        Match other = (Match) obj;
        return new EqualsBuilder()
          .append(this.offset, other.offset)
          .append(this.matchingText, other.matchingText)
          .isEquals();
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder()
        .append(this.offset)
        .append(this.matchingText)
        .toHashCode();
    }
    
    @Override
    public String toString()
    {
      return "Match [offset="+offset+", match="+matchingText+"]";
    }
  }
}
