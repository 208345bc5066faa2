/*
 * Chooses which cached objects to drop after a delete. A null deleted key returns a new list with
 * every entry. Otherwise it keeps only entries whose object is non-null and which the subclass's
 * isReferencedObject matches against the deleted key. The parent key is never read, and the given
 * collection is not changed.
 */
package ch.veltavan.ivy.persistence.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractOnDeleteCacheInvalidator<T extends IPersistentObject> implements IOnDeleteCacheInvalidator<T>
{

   @Override
   public Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> objectCaches, Object deletedObjectKey,
         Object deletedObjectParentKey)
   {
      if (deletedObjectKey == null)
      {
         return new ArrayList<ObjectCache<T>>(objectCaches);
      }
      ArrayList<ObjectCache<T>> toInvalidate = new ArrayList<ObjectCache<T>>(objectCaches.size());
      for (ObjectCache<T> objectCache : objectCaches)
      {
         T data = objectCache.getObject();
         if (data != null && isReferencedObject(objectCache.getObject(), deletedObjectKey))
         {
            toInvalidate.add(objectCache);
         }
      }
      return toInvalidate;
   }

   protected abstract boolean isReferencedObject(T t, Object foreignKey);

}
