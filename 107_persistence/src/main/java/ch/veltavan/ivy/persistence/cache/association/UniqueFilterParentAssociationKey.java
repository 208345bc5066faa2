/*
 * Key for a parent's child associations narrowed by a unique field-value filter. Equality, hash
 * and order compare the parent key and the filter array element by element.
 * conflictsWithModifiedObject tells whether a transaction has modified a child of the same parent,
 * and matchesParentKey lets the associations cache select these keys by parent key.
 */
package ch.veltavan.ivy.persistence.cache.association;

import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;

import java.util.Objects;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class UniqueFilterParentAssociationKey
        extends AssociationKey
        implements Comparable<UniqueFilterParentAssociationKey>
{
  private final Object parentKey;
  /**
   * Kept as passed and returned as is by getUniqueFilter, so changing its elements while the key
   * is in a map changes its equals and hashCode.
   */
  private final FieldValuePair[] uniqueFilter;

  public UniqueFilterParentAssociationKey(Object parentKey, FieldValuePair[] uniqueFilter)
  {
    this.parentKey = parentKey;
    this.uniqueFilter = uniqueFilter;
  }

  public Object getParentKey()
  {
    return parentKey;
  }

  public FieldValuePair[] getUniqueFilter()
  {
    return uniqueFilter;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != UniqueFilterParentAssociationKey.class)
    {
      return false;
    }

    var other = (UniqueFilterParentAssociationKey) obj;
    // EqualsBuilder compares arrays by element, using each pair's own equals, so two distinct
    // arrays with equal pairs match.
    return new EqualsBuilder()
            .append(parentKey, other.parentKey)
            .append(uniqueFilter, other.uniqueFilter)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // HashCodeBuilder also hashes arrays by element, in line with equals.
    return new HashCodeBuilder()
            .append(parentKey)
            .append(uniqueFilter)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    var buffer = new StringBuilder();
    buffer.append(getClass().getSimpleName());
    buffer.append('(');
    buffer.append("parentKey=");
    buffer.append(parentKey);
    buffer.append(", filter=[");
    // Pairs are joined by a comma with no space: parent 7 with pairs a=1 and b=2 gives
    // "UniqueFilterParentAssociationKey(parentKey=7, filter=[a=1,b=2])".
    for (int pos = 0; pos < uniqueFilter.length; pos++)
    {
      if (pos > 0)
      {
        buffer.append(',');
      }
      buffer.append(uniqueFilter[pos].getField());
      buffer.append('=');
      buffer.append(uniqueFilter[pos].getValue());
    }
    buffer.append("])");
    return buffer.toString();
  }

  @Override
  public int compareTo(UniqueFilterParentAssociationKey o)
  {
    return new CompareToBuilder().append(parentKey, o.parentKey)
            .append(uniqueFilter, o.uniqueFilter)
            .toComparison();
  }

  /**
   * The transaction must be an AbstractPersistentTransaction or the cast fails. The method returns
   * true at the first modified child object whose parent key equals this one (null matches null)
   * and ignores objects that are not child objects.
   */
  public boolean conflictsWithModifiedObject(IPersistentTransaction tx, IClassPersistencyService<?> classPersistencyService)
  {
    var tx_ = ((AbstractPersistentTransaction) tx);
    for (IPersistentObject object : tx_.getModifiedObjects(classPersistencyService))
    {
      if (object instanceof IPersistentChildObject)
      {
        if (Objects.equals(((IPersistentChildObject) object).getParentKey(), parentKey))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Gives false for any other key type, so the cache can call it on every key it holds.
   */
  public static boolean matchesParentKey(AssociationKey key, Object parentKey)
  {
    if (!(key instanceof UniqueFilterParentAssociationKey))
    {
      return false;
    }
    var keyParentKey = ((UniqueFilterParentAssociationKey) key).parentKey;
    return Objects.equals(keyParentKey, parentKey);
  }

}
