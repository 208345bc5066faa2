package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedLongCharacterFieldWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.LongCharacterFieldWrittenEvent;

/**
 * The cache invalidator is an event listener that will invalidate the cached
 * data if an object is updated or deleted in the persistent layer.
 * 
 * <p>
 * If running in a non distributed environment the cache will be invalidated on the post commit event of that
 * transaction that updated or deleted one of the cached objects.
 * </p>
 * 
 * <p>
 * If running in a distributed environment the cache will be invalidated on all
 * network nodes by sending a corresponding event via the data distribution
 * mechanism whenever the data is updated or deleted on any of the network
 * nodes. The local cache invalidation is than handled as the invalidation of
 * any other network node in the update data event listener.
 * </p>
 */
public final class LongCharactersCacheInvalidator<T extends IPersistentObject>
  extends AbstractLongDataCacheInvalidator<T>
{
  public LongCharactersCacheInvalidator(LongCharactersCache cache)
  {
    super(cache);
  }

  /**
   * A local character write is only invalidated from postCommit of its transaction, so the old
   * cached value stays visible until that transaction commits.
   */
  @Override
  public void longCharacterFieldWritten(LongCharacterFieldWrittenEvent<T> event)
  {
    IPersistentTransaction transaction = event.tx();
    transaction.executeCommand(new LongDataWrittenCommand<>(this, event.key()));
  }

  /**
   * This event comes from another node after its commit, so it is applied immediately. Only the
   * entry for that single field is removed, not the whole object.
   */
  @Override
  public void longCharacterWritten(DistributedLongCharacterFieldWrittenEvent event)
  {
    longDataWritten(event.longCharacterKey());
  }

}
