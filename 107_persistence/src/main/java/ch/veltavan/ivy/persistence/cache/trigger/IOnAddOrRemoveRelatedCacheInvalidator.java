/*
 * Declares one method that takes the cached association keys, an association and a related key,
 * and returns the keys to invalidate.
 */
package ch.veltavan.ivy.persistence.cache.trigger;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;

import java.util.Collection;
import java.util.Set;

public interface IOnAddOrRemoveRelatedCacheInvalidator
{
  public Collection<AssociationKey> invalidateAssociationCache(Set<AssociationKey> cachedKeys, Association association, Object relatedKey);
}
