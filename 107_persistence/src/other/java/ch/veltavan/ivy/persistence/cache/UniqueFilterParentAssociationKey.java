/*
 * Identifies a cached association by a parent key together with an array of field/value pairs used
 * as a unique filter. Equality, hashing and ordering use both parts, with the array compared
 * element by element. conflictsWithModifiedObject reports whether a transaction has modified any
 * child object of the same parent.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key to identify an association based on a parent key and an unique filter
 */
public class UniqueFilterParentAssociationKey extends AssociationKey
  implements Comparable<UniqueFilterParentAssociationKey>
{
  private Object parentKey;
  private FieldValuePair[] uniqueFilter;

  public UniqueFilterParentAssociationKey(Object _parentKey, FieldValuePair[] _uniqueFilter)
  {
    // Method must only be used internally.
    assert _uniqueFilter != null : "Parameter _uniqueFilter must not be null";
    // The filter array is stored by reference, not copied, so changing its elements later changes
    // this key's equality and hash.
    this.parentKey = _parentKey;
    this.uniqueFilter = _uniqueFilter;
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
    if (!(obj instanceof UniqueFilterParentAssociationKey))
    {
      return false;
    }
    else if (this == obj)
    {
      return true;
    }
    UniqueFilterParentAssociationKey other = (UniqueFilterParentAssociationKey) obj;
    // EqualsBuilder and HashCodeBuilder walk arrays element by element, so two keys that hold
    // distinct but equal filter arrays match.
    return new EqualsBuilder().append(this.parentKey, other.parentKey).append(this.uniqueFilter, other.uniqueFilter).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(parentKey).append(uniqueFilter).toHashCode();
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getClass().getSimpleName());
    buffer.append('(');
    buffer.append("parentKey=");
    buffer.append(parentKey);
    buffer.append(", filter=[");
    // For parent key 7 and the pairs name=a and id=3, this yields
    // UniqueFilterParentAssociationKey(parentKey=7, filter=[name=a,id=3]).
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
    return new CompareToBuilder().append(parentKey, o.parentKey).append(uniqueFilter, o.uniqueFilter).toComparison();
  }

  boolean conflictsWithModifiedObject(IPersistentTransaction transaction,
          IClassPersistencyService<?> classPersistencyService)
  {
    // Only child objects are checked, and only their parent key is compared, null-safely via
    // ObjectUtils.equals. The unique filter is ignored, so any modified child of the same parent
    // counts as a conflict, while an empty modified set gives false.
    for (IPersistentObject object : ((AbstractPersistentTransaction) transaction).getModifiedObjects(classPersistencyService))
    {
      if (object instanceof IPersistentChildObject)
      {
        if (ObjectUtils.equals(((IPersistentChildObject) object).getParentKey(), parentKey))
        {
          return true;
        }
      }
    }
    return false;
  }
}
