/*
 * Sets up an association cache entry to be dropped if its transaction rolls back, so a rolled-back
 * change does not stay cached.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;

final class InvalidateAssociationCacheOnRollbackCommand extends PersistentTransactionCommand
{
  private final ObjectsAndAssociationsCache<?> cache;
  private final AssociationKey key;

  InvalidateAssociationCacheOnRollbackCommand(ObjectsAndAssociationsCache<?> cache, AssociationKey key)
  {
    this.cache = cache;
    this.key = key;
  }

  /**
   * A commit does nothing here; only postRollback clears the entry for this key.
   */
  @Override
  public void postRollback()
  {
    cache.invalidateAssociationCache(key);
  }
}
