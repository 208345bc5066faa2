/*
 * Final client object that reuses PersistentClientObjectWithLongKey unchanged. The constructor
 * passes every argument up, and the public executeDataManipulator override only calls the
 * inherited version.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

public final class PersistentClientDomainObject<T extends IPersistentObject> extends PersistentClientObjectWithLongKey<T>
{
  public PersistentClientDomainObject(ISystemDatabasePersistencyService persistencyService, Class<T> persistentClass, IPersistentObjectHandle<T> dataHandle)
  {
    super(persistencyService, persistentClass, dataHandle);
  }
  
  @Override
  public void executeDataManipulator(IPeristentClientObjectDataManipulator<T> dataManipulator)
  {
    super.executeDataManipulator(dataManipulator);
  }
}
