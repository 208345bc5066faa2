/*
 * On commit, finds the parent key of the created object through PersistentChildObject and has the
 * invalidator clear that parent's association caches and the null-parent ones.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;

final class ObjectCreatedCommand<T extends IPersistentObject> extends AbstractObjectCommand<T>
{
  ObjectCreatedCommand(ObjectCacheInvalidator<T> invalidator, T data)
  {
    super(invalidator, data);
  }

  @Override
  public void postCommit()
  {
    T data = data();
    Object parentKey = PersistentChildObject.getParentKey(data);
    invalidator().objectCreated(parentKey);
  }
  
}
