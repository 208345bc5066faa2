/*
 * Wraps one persisted security system row, exposing its key, name and security descriptor. Name
 * and descriptor id are read from the stored data once at construction, while the descriptor
 * itself is looked up again through the security manager on each call within the caller's
 * transaction. Equality, hash code and string form all delegate to the underlying persistent
 * object.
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

public class SecuritySystem
{
  /**
   * Holds the persistence handle; its key is the system id and it defines identity for equals and
   * hashCode.
   */
  private final PersistentClientDomainObject<SecuritySystemData> persistentObject;
  private final String name;
  private final long securityDescriptorId;

  /**
   * Supplies the persistence layer with a way to turn a stored handle into a SecuritySystem,
   * binding the given persistency service into every object it builds.
   */
  public static IPersistentClientObjectProvider<SecuritySystemData, SecuritySystem> factory(ISystemDatabasePersistencyService ps)
  {
    return handle -> new SecuritySystem(ps, handle);
  }

  /**
   * Name and descriptor id are copied here, so later changes to the stored data are not seen by an
   * existing instance.
   */
  private SecuritySystem(ISystemDatabasePersistencyService ps, IPersistentObjectHandle<SecuritySystemData> handle)
  {
    this.persistentObject = new PersistentClientDomainObject<>(ps, SecuritySystemData.class, handle);
    this.name = persistentObject.getData().getName();
    this.securityDescriptorId = persistentObject.getData().getSecurityDescriptorId();
  }

  public long id()
  {
    return persistentObject.getKey();
  }

  public String name()
  {
    return this.name;
  }

  /**
   * Resolves the descriptor by its cached id inside the given transaction rather than caching the
   * descriptor object.
   */
  public ISecurityDescriptor descriptor(IPersistentTransaction tx)
  {
    return ISecurityManager.instance().findSecurityDescriptor(tx, this.securityDescriptorId);
  }

  public long descriptorId()
  {
    return this.securityDescriptorId;
  }
  
  /**
   * Two instances are equal only when both are exactly SecuritySystem and their persistent objects
   * are equal, so two wrappers built from the same row compare equal.
   */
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
    if (getClass() != other.getClass())
    {
      return false;
    }
    SecuritySystem obj = (SecuritySystem) other;
    return persistentObject.equals(obj.persistentObject);
  }

  @Override
  public int hashCode()
  {
    return persistentObject.hashCode();
  }

  @Override
  public String toString()
  {
    return persistentObject.toString();
  }

}
