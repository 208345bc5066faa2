package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedObjectCreatedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedObjectDeletedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.IDistributedEventListener;
import ch.veltavan.ivy.persistence.internal.event.ObjectDeletedEvent;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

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
public abstract class AbstractLongDataCacheInvalidator<T extends IPersistentObject>
    implements PersistentEventListener<T>, IDistributedEventListener
{
  /**
   * Shared by the local and the distributed handlers, so invalidations from this node and from
   * other nodes all land in the same cache.
   */
  protected final AbstractLongValuesCache<?> cache;
  
  public AbstractLongDataCacheInvalidator(AbstractLongValuesCache<?> cache)
  {
    this.cache = cache;
  }

  @Override
  public void objectCreated(DistributedObjectCreatedEvent event)
  {
    // A new object may reuse the key of a deleted one, so stale long value caches of that key are dropped.
    cache.invalidateCachesOfObject(event.key());
  }
  
  /**
   * A local delete is not applied at once; the command drops the cached fields in postCommit of
   * the deleting transaction.
   */
  @Override
  public void objectDeleted(ObjectDeletedEvent<T> event)
  {
    IPersistentTransaction transaction = event.tx();
    T data = event.data();
    transaction.executeCommand(new ObjectDeletedCommand<>(this, data));
  }
  
  /**
   * A distributed delete has already been committed on another node, so its cached fields are
   * dropped immediately.
   */
  @Override
  public void objectDeleted(DistributedObjectDeletedEvent event)
  {
    objectDeleted(event.key());    
  }
  
  /**
   * Removes every cached field of the object, whatever its field name.
   */
  void objectDeleted(Object key)
  {
    // If an object is removed then all of its long value caches can be removed as well 
    cache.invalidateCachesOfObject(key);
  }
  
  /**
   * Will be called when the transaction commits and implies that the long value
   * content of the given key has been modified.
   */
  void longDataWritten(LongDataKey key)
  {
    // Only the long value data cache of the given key must be invalidated if data has been written for a field.
    cache.invalidateCache(key);
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("cache", cache);
    return builder.toString();
  }

  
}
