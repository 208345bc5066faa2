/*
 * Identifies a cached association by the association it follows plus a foreign key. Both parts
 * take part in equality, hashing and ordering, so the same foreign key under two associations
 * gives two distinct keys.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.Association;

import org.apache.commons.lang.builder.CompareToBuilder;

public class RelationAssociationKey extends AssociationKey implements Comparable<RelationAssociationKey>
{
  private Object foreignKey;
  private Association association;

  RelationAssociationKey(Object _foreignKey, Association _association)
  {

    this.foreignKey = _foreignKey;
    this.association = _association;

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
    if (obj == null || !(obj instanceof RelationAssociationKey))
    {
      return false;
    }
    RelationAssociationKey other = (RelationAssociationKey) obj;
    // Both fields are dereferenced here and in hashCode, so a key built with a null foreign key or
    // association cannot be compared or hashed.
    if (foreignKey.equals(other.foreignKey) && association.equals(other.association))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return association.hashCode() + foreignKey.hashCode();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "(association=" + association + ", foreignKey=" + foreignKey + ")";
  }

  @Override
  public int compareTo(RelationAssociationKey o)
  {
    // Orders by association first; the foreign key only breaks ties.
    return new CompareToBuilder().append(association, o.association).append(
            foreignKey, o.foreignKey).toComparison();
  }

}
