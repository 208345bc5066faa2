/*
 * Declares one step that receives a transaction and a data object and returns a data object.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public interface IPeristentClientObjectDataManipulator<T extends IPersistentObject>
{
  public T execute(IPersistentTransaction tx, T data);
}
