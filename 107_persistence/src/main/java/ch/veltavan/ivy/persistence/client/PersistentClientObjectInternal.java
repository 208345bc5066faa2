/*
 * Base for client objects that resolves the per-class persistency service once and leaves data
 * access and the key to subclasses. Parent key lookups read the data and return its parent key
 * only when it is an IPersistentChildObject, otherwise null. Equality and hash code combine that
 * service with getKey(), so separate wrappers of the same record compare equal.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base implementation for a business object.
 * It stores the {@link IClassPersistencyService} of the persistent data as member.
 * Two instances are equal if they have the same class persistency service and key.
 * 
 * @param <T> the type of the persistent data
 */
abstract class PersistentClientObjectInternal<T extends IPersistentObject> implements IPersistentClientObjectInternal<T>
{

  /**
   * Final and resolved in the constructor, so an instance stays bound to one persistent class.
   */
  private final IClassPersistencyService<T> classPersistencyService;

  public PersistentClientObjectInternal(ISystemDatabasePersistencyService persistencyService, Class<T> persistentClass)
  {
    this.classPersistencyService =
            persistencyService.getClassPersistencyService(persistentClass);
  }

  @Override
  public IClassPersistencyService<T> getClassPersistencyService()
  {
    return this.classPersistencyService;
  }

  @Override
  public Object getParentKey()
  {
    // Reads through the no-argument getData, that is via the transaction executor; inside an open
    // transaction use the overload below instead.
    T data = getData();
    if (data instanceof IPersistentChildObject)
    {
      return ((IPersistentChildObject) data).getParentKey();
    }
    return null;
  }

  @Override
  public Object getParentKey(IPersistentTransaction tx)
  {
    T data = getData(tx);
    if (data instanceof IPersistentChildObject)
    {
      return ((IPersistentChildObject) data).getParentKey();
    }
    return null;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // instanceof admits any subclass, so wrappers of different concrete subclasses match when
    // service and key agree.
    if (!(obj instanceof PersistentClientObjectInternal))
    {
      return false;
    }
    PersistentClientObjectInternal<?> other = (PersistentClientObjectInternal<?>) obj;
    return new EqualsBuilder()
            .append(this.classPersistencyService,
                    other.classPersistencyService)
            .append(getKey(), other.getKey())
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses the same two parts as equals, so equal objects always hash alike.
    return new HashCodeBuilder().append(this.classPersistencyService)
            .append(getKey()).toHashCode();
  }

  @Override
  public ITransactionExecutor tx()
  {
    return classPersistencyService.tx();
  }

  @Override
  public String toString()
  {
    // Yields for example "PersistentClientObjectWithLongKey [id=42]".
    StringBuilder builder = new StringBuilder(100);
    builder.append(this.getClass().getSimpleName());
    builder.append(" [id=");
    builder.append(getKey());
    builder.append("]");
    return builder.toString();
  }

}
