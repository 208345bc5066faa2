/*
 * Declares a test of whether an object refers to a given key.
 */
package ch.veltavan.ivy.persistence.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;

public interface IReferenceChecker<T extends IPersistentObject>
{
  public boolean isReferencedObject(T object, Object referencedKey);
}
