/*
 * Key for a parent's associations, identified by the parent key alone. Equality, hash and order
 * all use only that parent key.
 */
package ch.veltavan.ivy.persistence.cache.association;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public final class ParentAssociationKey
        extends AssociationKey
        implements Comparable<ParentAssociationKey>
{
  private final Object parentKey;

  public ParentAssociationKey(Object parentKey)
  {
    this.parentKey = parentKey;
  }

  public Object getParentKey()
  {
    return parentKey;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // An exact class match is needed, so a subclass or any other key type with an equal parent key
    // never equals this one.
    if (obj == null || obj.getClass() != ParentAssociationKey.class)
    {
      return false;
    }

    var other = (ParentAssociationKey) obj;
    return new EqualsBuilder()
            .append(parentKey, other.parentKey)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // A null parent key hashes to 0, matching EqualsBuilder, which treats two nulls as equal.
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
    // CompareToBuilder sorts a null parent key first and needs non-null keys to be Comparable.
    return new CompareToBuilder().append(parentKey, o.parentKey).toComparison();
  }

}
