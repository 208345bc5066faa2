/*
 * Keeps the object and association caches in line with persistence changes, from two sources.
 * Local events come from a running transaction and are not applied at once. Each one is wrapped in
 * a command that the transaction executes, and that command calls back into the package-private
 * methods on postCommit. Distributed events call the same methods immediately. Both paths
 * therefore share one set of invalidation rules for created, written and deleted objects and for
 * added or removed relations. All cache state lives in the shared ObjectsAndAssociationsCache.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.cache.association.ParentAssociationKey;
import ch.veltavan.ivy.persistence.cache.association.RelationAssociationKey;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedObjectCreatedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedObjectDeletedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedObjectWrittenEvent;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedRelatedAddedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedRelatedRemovedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.IDistributedEventListener;
import ch.veltavan.ivy.persistence.internal.event.AbstractRelatedEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectCreatedEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectDeletedEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;
import ch.veltavan.ivy.persistence.internal.event.RelatedAddedEvent;
import ch.veltavan.ivy.persistence.internal.event.RelatedRemovedEvent;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ObjectCacheInvalidator<T extends IPersistentObject> implements PersistentEventListener<T>,
        IDistributedEventListener
{
  private final ObjectsAndAssociationsCache<T> cachedObjectsAndAssociations;

  public ObjectCacheInvalidator(ObjectsAndAssociationsCache<T> cachedObjectsAndAssociations)
  {
    this.cachedObjectsAndAssociations = cachedObjectsAndAssociations;
  }

  /**
   * Nothing is invalidated now; ObjectCreatedCommand does the work on commit, so an uncommitted
   * insert never clears caches.
   */
  @Override
  public void objectCreated(ObjectCreatedEvent<T> event)
  {
    T data = event.data();
    IPersistentTransaction transaction = event.tx();
    transaction.executeCommand(new ObjectCreatedCommand<T>(this, data));
  }

  @Override
  public void objectCreated(DistributedObjectCreatedEvent event)
  {
    // Any entry already cached under the new key is dropped before the parent associations are
    // cleared.
    cachedObjectsAndAssociations.invalidateCachedObject(event.key());
    objectCreated(event.parentKey());
  }

  /**
   * For example, a child created under parent 7 clears ParentAssociationKey(7) and parent 7's
   * filter caches. ParentAssociationKey(null) and the null-parent filter caches are cleared in
   * every case, whether or not a parent key is given.
   */
  void objectCreated(Object parentKey)
  {
    if (parentKey != null)
    {
      cachedObjectsAndAssociations.invalidateAssociationCache(new ParentAssociationKey(parentKey));
      cachedObjectsAndAssociations.invalidateFilterParentAssociationCaches(parentKey);
    }
    cachedObjectsAndAssociations.invalidateAssociationCache(new ParentAssociationKey(null));
    cachedObjectsAndAssociations.invalidateFilterParentAssociationCaches(null);
  }

  @Override
  public void objectWritten(ObjectWrittenEvent<T> event)
  {
    T data = event.data();
    IPersistentTransaction transaction = event.tx();
    transaction.executeCommand(new ObjectWrittenCommand<>(this, data));
  }
  
  @Override
  public void objectWritten(DistributedObjectWrittenEvent event)
  {
    objectWritten(event.key(), event.parentKey(), event.oldParentKey());
  }
  
  /**
   * For example, moving an object from parent 3 to parent 5 clears the object, the filter caches
   * of 5 and of 3, ParentAssociationKey(5), and then the null-parent filter caches. With parentKey
   * null, only the object and the null-parent filter caches are cleared.
   */
  void objectWritten(Object key, Object parentKey, Object oldParentKey)
  {
    cachedObjectsAndAssociations.invalidateCachedObject(key);
    if (parentKey != null)
    {
      cachedObjectsAndAssociations.invalidateFilterParentAssociationCaches(parentKey);
      // When the parent did not change, only the current parent's filter caches need clearing.
      if (!Objects.equals(parentKey, oldParentKey))
      {
        cachedObjectsAndAssociations.invalidateFilterParentAssociationCaches(oldParentKey);
        cachedObjectsAndAssociations.invalidateAssociationCache(new ParentAssociationKey(parentKey));
      }
    }
    cachedObjectsAndAssociations.invalidateFilterParentAssociationCaches(null);
  }

  @Override
  public void objectDeleted(ObjectDeletedEvent<T> event)
  {
    T data = event.data();
    IPersistentTransaction transaction = event.tx();
    transaction.executeCommand(new ObjectDeletedCommand<>(this, data));
  }
  
  @Override
  public void objectDeleted(DistributedObjectDeletedEvent event)
  {
    objectDeleted(event.key());
  }
  
  /**
   * Goes through deleteCachedObject rather than plain invalidation, so the cache can treat the
   * object as removed.
   */
  void objectDeleted(Object key)
  {
    cachedObjectsAndAssociations.deleteCachedObject(key);
  }

  @Override
  public void relatedAdded(RelatedAddedEvent<T> event)
  {
    invalidateAssociationCache(event);
  }

  @Override
  public void relatedAdded(DistributedRelatedAddedEvent event)
  {
    related(event.association(), event.foreignKey());
  }

  @Override
  public void relatedRemoved(RelatedRemovedEvent<T> event)
  {
    invalidateAssociationCache(event);
  }

  @Override
  public void relatedRemoved(DistributedRelatedRemovedEvent event)
  {
    related(event.association(), event.foreignKey());
  }

  /**
   * Adds and removes share this path, because either one makes the relation list for that foreign
   * key stale.
   */
  private void invalidateAssociationCache(AbstractRelatedEvent<T> event)
  {
    IPersistentTransaction transaction = event.tx();
    transaction.executeCommand(new RelatedCommand<>(this, event.association(), event.foreignKey()));
  }
  
  /**
   * Clears the cached relation list for this association and foreign key; other associations of
   * the same key stay cached.
   */
  void related(Association association, Object foreignKey)
  {
    RelationAssociationKey associationKey = new RelationAssociationKey(foreignKey, association);
    cachedObjectsAndAssociations.invalidateAssociationCache(associationKey);
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("cache", cachedObjectsAndAssociations);
    return builder.toString();
  }

}
