package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedLongBinaryFieldWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.LongBinaryFieldWrittenEvent;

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
public final class LongBinariesCacheInvalidator<T extends IPersistentObject>
  extends AbstractLongDataCacheInvalidator<T>
{
  public LongBinariesCacheInvalidator(LongBinariesCache cache)
  {
    super(cache);
  }

  /**
   * A local write drops the cached binary only in postCommit of the writing transaction, so until
   * then readers may still get the old value.
   */
  @Override
  public void longBinaryFieldWritten(LongBinaryFieldWrittenEvent<T> event)
  {
    IPersistentTransaction transaction = event.tx();
    transaction.executeCommand(new LongDataWrittenCommand<>(this, event.key()));
  }

  /**
   * A remote write is already committed, so the cache is invalidated at once. Only this field's
   * entry is dropped; other fields of the same object stay cached.
   */
  @Override
  public void longBinaryWritten(DistributedLongBinaryFieldWrittenEvent event)
  {
    longDataWritten(event.longBinaryKey());
  }
  
}
