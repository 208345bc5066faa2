/*
 * Declares the step that receives cache entries plus a deleted object's key and parent key, and
 * returns the entries to invalidate.
 */
package ch.veltavan.ivy.persistence.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;

import java.util.Collection;

public interface IOnDeleteCacheInvalidator<T extends IPersistentObject>
{
  public Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> objectCaches, Object deletedObjectKey, Object deletedObjectParentKey);
}
