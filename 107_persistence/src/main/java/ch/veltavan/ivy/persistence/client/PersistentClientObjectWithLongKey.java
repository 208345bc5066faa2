package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import com.axonivy.jmx.MAttribute;

/**
 * This is an implementation of a {@link PersistentClientObject} with a {@link java.lang.Long} as key.
 * 
 * @param <T> the type of the persistent data
 */
public class PersistentClientObjectWithLongKey<T extends IPersistentObject> extends PersistentClientObject<T>
{

  public PersistentClientObjectWithLongKey(ISystemDatabasePersistencyService persistencyService, Class<T> persistentClass, IPersistentObjectHandle<T> dataHandle)
  {
    super(persistencyService, persistentClass, dataHandle);
  }

  @MAttribute
  public long getId()
  {
    // The key is unboxed here, so a null key throws NullPointerException.
    return getKey();
  }

  @Override
  public Long getKey()
  {
    // The key must be a Long, or this cast throws ClassCastException.
    return (Long) super.getKey();
  }
}
