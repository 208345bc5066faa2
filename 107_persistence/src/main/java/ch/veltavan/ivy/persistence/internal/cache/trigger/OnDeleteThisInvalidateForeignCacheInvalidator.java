/*
 * Deletion invalidator that marks every cache it is given as affected, ignoring both the deleted
 * key and the deleted parent key.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation for {@link ch.veltavan.ivy.persistence.cache.trigger.OnDeleteThisInvalidateForeignCache}
 *
 * @param <T> a persistent class
 */
public class OnDeleteThisInvalidateForeignCacheInvalidator<T extends IPersistentObject> implements IOnDeleteCacheInvalidator<T>
{
  public OnDeleteThisInvalidateForeignCacheInvalidator()
  {
  }
  
  @Override
  public Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> objectCaches, Object deletedObjectKey, Object deletedObjectParentKey)
  {
    // Returns a new list holding all input caches, so callers can change the result without
    // touching the passed collection; an empty input yields an empty list.
    return new ArrayList<>(objectCaches);
  }

  @Override
  public String toString()
  {
    return this.getClass().getSimpleName();
  }

}
