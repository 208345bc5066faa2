/*
 * Wraps one persisted SecuritySystemData record as a domain object; the persistence layer builds
 * each instance from a handle through the provider that factory returns. The name is read once at
 * construction and cached. The descriptor id is read from the persistent object on every
 * descriptor call and resolved by the security manager inside the caller's transaction. Equality,
 * hash code and string form all delegate to the wrapped persistent object.
 */
package ch.veltavan.ivy.security.internal.system;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientDomainObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.internal.data.SecuritySystemData;

/**
 * <p>
 * A representation of a persistent security system, contains all the data that defines the security system
 * </p>
 * @see ISecurityManager
 *
 */
public class SecuritySystem
{
  public static IPersistentClientObjectProvider<SecuritySystemData, SecuritySystem> factory(ISystemDatabasePersistencyService ps)
  {
    // Each handle passed to the returned provider yields a new SecuritySystem, and every one of
    // them uses the same persistency service ps.
    return handle -> new SecuritySystem(ps, handle);
  }

  private final PersistentClientDomainObject<SecuritySystemData> persistentObject;
  private final String name;

  private SecuritySystem(ISystemDatabasePersistencyService ps, IPersistentObjectHandle<SecuritySystemData> dataHandle)
  {
    persistentObject = new PersistentClientDomainObject<>(ps, SecuritySystemData.class, dataHandle);
    // Captured once, so name() keeps returning this value even if the stored name changes later.
    name = persistentObject.getData().getName();
  }

  public long id()
  {
    return persistentObject.getKey();
  }

  /**
   * The unique name of this security system
   */
  public String name()
  {
    return this.name;
  }

  /**
   * The descriptor for this security system
   */
  public ISecurityDescriptor descriptor(IPersistentTransaction tx)
  {
    return ISecurityManager.instance().findSecurityDescriptor(tx, data().getSecurityDescriptorId());
  }

  private SecuritySystemData data()
  {
    return persistentObject.getData();
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this)
    {
      return true;
    }
    if (other == null)
    {
      return false;
    }
    // Exact class comparison, so an instance of a subclass is never equal to a plain
    // SecuritySystem.
    if (this.getClass() != other.getClass())
    {
      return false;
    }
    var obj = (SecuritySystem)other;
    return this.persistentObject.equals(obj.persistentObject);
  }

  @Override
  public int hashCode()
  {
    return this.persistentObject.hashCode();
  }

  @Override
  public String toString()
  {
    return this.persistentObject.toString();
  }

}
