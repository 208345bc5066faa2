/*
 * Selects which cached association keys to drop after a related object was added to or removed
 * from an association. Only relation keys of this invalidator's association whose foreign key
 * equals the changed one are selected.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;
import ch.veltavan.ivy.persistence.cache.association.RelationAssociationKey;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class OnAddOrRemoveRelatedCacheInvalidator implements IOnAddOrRemoveRelatedCacheInvalidator
{

  private final Association associationToInvalidate;

  public OnAddOrRemoveRelatedCacheInvalidator(Association associationToInvalidate)
  {
    this.associationToInvalidate = associationToInvalidate;
  }

  @Override
  public Collection<AssociationKey> invalidateAssociationCache(
          Set<AssociationKey> associationKeys, Association association,
          Object removeOrAddedForeignKey)
  {
    // A change on a different relation table leaves every key in place, signalled by an immutable
    // empty list.
    if (!association.relationTableName().equals(associationToInvalidate.relationTableName()))
    {
      return Collections.emptyList();
    }
    // Capacity equals the input size, so the list never grows even when every key matches.
    ArrayList<AssociationKey> toInvalidate = new ArrayList<>(associationKeys.size());
    for (AssociationKey associationKey : associationKeys)
    {
      // Only relation keys carry an association and a foreign key, so other key kinds are never
      // selected. Example: keys for foreign keys 7 and 9 of this association and a change with
      // foreign key 7 give a list with just the key for 7.
      if (associationKey instanceof RelationAssociationKey)
      {
        RelationAssociationKey relationKey = (RelationAssociationKey) associationKey;
        if (relationKey.getAssociation().equals(associationToInvalidate) &&
               relationKey.getForeignKey().equals(removeOrAddedForeignKey))
        {
          toInvalidate.add(associationKey);
        }
      }
    }
    return toInvalidate;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getSimpleName());
    return builder.toString();
  }

}
