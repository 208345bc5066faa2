/*
 * Caches one association result, identified by an AssociationKey, as the ObjectCache entries of
 * its member objects. The constructor registers the association with each member through
 * addAssociation, and invalidate asks the owning ObjectsAndAssociationsCache to remove it by key.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;

import java.util.ArrayList;
import java.util.List;

class AssociationCache<T extends IPersistentObject>
{
  private List<ObjectCache<T>> objects;
  private AssociationKey key;
  
  AssociationCache(AssociationKey _key, List<ObjectCache<T>> _objects)
  {
    objects = _objects;
    for (ObjectCache<T> object : objects)
    {
      object.addAssociation(this);
    }
    key = _key;
  }
  
  void invalidate(ObjectsAndAssociationsCache<T> cache)
  {
    cache.removeAssociationCache(key);
  }
  
  List<T> getObjects()
  {
    // Builds a new list on each call, in the same order as the member caches.
    List<T> objs = new ArrayList<>(objects.size());
    for (ObjectCache<T> cache : objects)
    {
      objs.add(cache.getObject());
    }
    return objs;
  }
  
  List<IPersistentObjectHandle<T>> getHandles(CacheClassPersistencyService<T> cache)
  {
    // Each handle is obtained from its member cache together with the given service.
    List<IPersistentObjectHandle<T>> handles = new ArrayList<>(objects.size());
    for (ObjectCache<T> objectCache : objects)
    {
      handles.add(objectCache.getHandle(cache));
    }
    return handles;
  }
  
  @Override
  public String toString()
  {
    return key.toString();
  }
}
