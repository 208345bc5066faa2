/*
 * Cache key that ties a parent key to an array of field/value filter pairs, so one parent can own
 * several filtered associations. Equality, hash code and ordering use both parts, and the Commons
 * Lang builders compare the array element by element rather than by reference. matchesParentKey
 * finds the keys of a parent whatever their filter.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;

import java.util.Objects;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Specializes AssociationKey by associating a parent key with a filter.
 * The parent key must implement hashCode and equals.
 *
 */
public final class FilterParentAssociationKey extends AssociationKey implements Comparable<FilterParentAssociationKey>
{
  private final Object parentKey;
  private final FieldValuePair[] filter;

  public FilterParentAssociationKey(Object parentKey, FieldValuePair[] filter)
  {
    // The array is stored as given, so changing its elements later changes the hash code of a key
    // already held in a map.
    this.parentKey = parentKey;
    this.filter = filter;
  }

  /**
   * @return the parentKey
   */
  public Object getParentKey()
  {
    return parentKey;
  }
  
  /**
   * @return the filter
   */
  public FieldValuePair[] getFilter()
  {
    return filter;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    else if(obj == null || obj.getClass() != FilterParentAssociationKey.class)
    {
      return false;
    }
    final FilterParentAssociationKey other = (FilterParentAssociationKey)obj;
    return new EqualsBuilder()
     .append(parentKey, other.parentKey)
     .append(filter, other.filter)
     .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
     .append(parentKey)
     .append(filter)
     .toHashCode();
  }

  @Override
  public String toString()
  {
    final StringBuilder buffer = new StringBuilder();
    buffer.append(getClass().getSimpleName());
    buffer.append('(');
    buffer.append("parentKey=");
    buffer.append(parentKey);
    buffer.append(", filter=[");
    // Produces text such as FilterParentAssociationKey(parentKey=7, filter=[state=1,kind=2]); the
    // loop needs a non-null filter.
    for(int pos = 0; pos < filter.length; ++pos)
    {
      if(pos > 0)
      {
        buffer.append(',');
      }
      buffer.append(filter[pos].getField());
      buffer.append('=');
      buffer.append(filter[pos].getValue());
    }
    buffer.append("])");
    return buffer.toString();
  }

  @Override
  public int compareTo(FilterParentAssociationKey o)
  {
    // CompareToBuilder ranks null first and a shorter filter array before a longer one. Otherwise
    // it casts parentKey and each filter element to Comparable, so ordering needs both to
    // implement it.
    return new CompareToBuilder()
     .append(parentKey, o.parentKey)
     .append(filter, o.filter)
     .toComparison();
  }

  /**
   * A null key, or a key of another AssociationKey type, never matches; Objects.equals lets a null
   * parentKey match a key whose parent is null.
   */
  public static boolean matchesParentKey(AssociationKey key, Object parentKey)
  {
    if (!(key instanceof FilterParentAssociationKey))
    {
      return false;
    }
    Object keyParentKey = ((FilterParentAssociationKey)key).parentKey;
    return Objects.equals(keyParentKey, parentKey);
  }
}
