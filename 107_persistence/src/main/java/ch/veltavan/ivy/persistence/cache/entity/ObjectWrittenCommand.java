/*
 * On commit, gathers the written object's key, current parent key and previous parent key, and
 * passes all three to the invalidator.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;

final class ObjectWrittenCommand<T extends IPersistentObject> extends AbstractObjectCommand<T>
{
  public ObjectWrittenCommand(ObjectCacheInvalidator<T> invalidator, T data)
  {
    super(invalidator, data);
  }

  @Override
  public void postCommit()
  {
    T data = data();
    Object key = data.getKey();
    Object parentKey = PersistentChildObject.getParentKey(data);
    // The previous parent is needed so the invalidator can also clear the old parent's filter
    // caches after a move.
    Object oldParentKey = PersistentChildObject.getOldParentKey(data);
    invalidator().objectWritten(key, parentKey, oldParentKey);
  }
}
