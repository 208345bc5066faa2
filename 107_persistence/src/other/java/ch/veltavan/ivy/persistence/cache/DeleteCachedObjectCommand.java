/*
 * Removes the object with the stored key from the objects-and-associations cache in the postCommit
 * hook. toString adds the persistent class name and the key to the base command's text.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

class DeleteCachedObjectCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private ObjectsAndAssociationsCache<T> cache;
  private Object key;
  
  DeleteCachedObjectCommand(ObjectsAndAssociationsCache<T> cachedObjectsAndAssociations, Object _key)
  {
    cache = cachedObjectsAndAssociations;
    key = _key;
  }

  @Override
  public void postCommit()
  {
    // Until this hook runs, the object stays in the cache and can still be read from it.
    cache.deleteCachedObject(key);
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer(100);
    buffer.append(super.toString());
    buffer.append("(cache=");
    buffer.append(cache.getPersistentClassName());
    buffer.append(", key=");
    buffer.append(key);
    buffer.append(")");
    return buffer.toString();
  }
}
