/*
 * Deletion invalidator that treats a cached child object as affected exactly when its parent key
 * equals the deleted object's key.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.persistence.cache.trigger.AbstractOnDeleteCacheInvalidator;

import java.util.Objects;

/**
 * Implementation for {@link ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache}
 * 
 * @param <T> a persistent class
 */
public class OnDeleteParentCacheInvalidator<T extends IPersistentChildObject> extends AbstractOnDeleteCacheInvalidator<T>
{
  public OnDeleteParentCacheInvalidator()
  {
  }
  
  @Override
  protected boolean isReferencedObject(T object, Object deletedObjectKey)
  {
    // Objects.equals avoids a NullPointerException and matches a null parent key only with a null
    // deleted key; keys must be equal by equals, so a Long 5 does not match an Integer 5.
    return Objects.equals(object.getParentKey(), deletedObjectKey);
  }
  
  @Override
  public String toString()
  {
    return this.getClass().getSimpleName();
  }
}
