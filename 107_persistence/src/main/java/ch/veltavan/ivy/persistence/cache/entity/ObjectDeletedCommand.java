/*
 * On commit, passes the deleted object's key to the invalidator, which removes the cached entry.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;

final class ObjectDeletedCommand<T extends IPersistentObject> extends AbstractObjectCommand<T>
{
  ObjectDeletedCommand(ObjectCacheInvalidator<T> invalidator, T data)
  {
    super(invalidator, data);
  }

  @Override
  public void postCommit()
  {
    invalidator().objectDeleted((Object) data().getKey());
  }
}
