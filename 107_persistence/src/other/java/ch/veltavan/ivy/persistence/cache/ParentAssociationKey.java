/*
 * Identifies a cached association by a single parent key, which may be null. Equality, hash code
 * and ordering all depend on that key alone, so two instances built from equal parent keys address
 * the same association cache entry.
 */
package ch.veltavan.ivy.persistence.cache;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Key to identify an association based on a parent key.
 */
public class ParentAssociationKey extends AssociationKey
  implements Comparable<ParentAssociationKey>
{
  private Object parentKey;

  public Object getParentKey()
  {
    return parentKey;
  }

  ParentAssociationKey(Object _parentKey)
  {
    this.parentKey = _parentKey;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == null || !(other instanceof ParentAssociationKey))
    {
      return false;
    }
    return new EqualsBuilder().append(parentKey, ((ParentAssociationKey) other).parentKey).isEquals();
  }

  @Override
  public int hashCode()
  {
    return parentKey == null ? 0 : parentKey.hashCode();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "(parentKey=" + parentKey + ")";
  }

  @Override
  public int compareTo(ParentAssociationKey o)
  {
    // CompareToBuilder puts a null parent key before any non-null one, and otherwise needs the
    // parent keys to be mutually Comparable.
    return new CompareToBuilder().append(parentKey, o.parentKey).toComparison();
  }
}
