/*
 * Deletion invalidator that leaves the decision about which cached objects are affected to an
 * IReferenceChecker fixed at construction; isReferencedObject forwards the cached object and the
 * deleted key to it unchanged, and toString includes the checker for log output.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.trigger.AbstractOnDeleteCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;

/**
 * Implementation for {@link ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache}
 * 
 * @param <T> a persistent class
 */
class OnDeleteForeignObjectCacheInvalidator<T extends IPersistentObject> extends AbstractOnDeleteCacheInvalidator<T>
{
  private final IReferenceChecker<T> checker;
  
  OnDeleteForeignObjectCacheInvalidator(IReferenceChecker<T> checker)
  {
    this.checker = checker;
  }

  @Override
  protected boolean isReferencedObject(T object, Object deletedObjectKey)
  {
    return checker.isReferencedObject(object, deletedObjectKey);
  }
  
  @Override
  public String toString()
  {
    return getClass().getSimpleName()+"[referenceChecker="+checker+"]";
  }
}
