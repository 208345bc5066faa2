package ch.veltavan.ivy.persistence;

/**
 * Persistent object that belongs to a parent object.
 */
public interface IPersistentChildObject extends IPersistentObject
{
  /**
   * @return key of the parent object
   */
  Object getParentKey();
}
