package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;

/**
 * K is the persistent data type. V is the client-facing type created from a handle to a K.
 */
public interface IPersistentClientObjectProvider<K extends IPersistentObject, V>
{
  /**
   * Returns a <code>V</code> for a given handle to a <code>K</code>.  A <code>V</code> is an adapter/proxy type for a <code>K</code>, and
   * reduces the extends of a <code>K</code> to a defined interface.
   * 
   * @param key the handle to the <code>K</code>
   * @return a V for the given K
   */
  public V getClientObject(IPersistentObjectHandle<K> key);
}
