/*
 * Key for the objects reached through one Association from a given foreign key. Both fields take
 * part in equality, hash and order, and equality also needs the exact same class.
 */
package ch.veltavan.ivy.persistence.cache.association;

import ch.veltavan.ivy.persistence.Association;

import org.apache.commons.lang3.builder.CompareToBuilder;

public final class RelationAssociationKey
        extends AssociationKey
        implements Comparable<RelationAssociationKey>
{
  private final Object foreignKey;
  private final Association association;

  public RelationAssociationKey(Object foreignKey, Association association)
  {
    this.foreignKey = foreignKey;
    this.association = association;
  }

  public Association getAssociation()
  {
    return association;
  }

  public Object getForeignKey()
  {
    return foreignKey;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != RelationAssociationKey.class)
    {
      return false;
    }
    var other = (RelationAssociationKey) obj;
    // Both fields must be non-null, here and in hashCode, because their own methods are called on
    // them directly.
    if (!foreignKey.equals(other.foreignKey) ||
            !association.equals(other.association))
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Summing the two hashes keeps equal keys at equal hashes, as the map lookup in the cache
    // needs.
    return association.hashCode() + foreignKey.hashCode();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() +
            "(association=" + association + ", foreignKey=" + foreignKey + ")";
  }

  @Override
  public int compareTo(RelationAssociationKey o)
  {
    // Orders by association first, then by foreign key; CompareToBuilder needs each value to be
    // Comparable.
    return new CompareToBuilder().append(association, o.association)
            .append(foreignKey, o.foreignKey)
            .toComparison();
  }

}
