/*
 * Holds, under one key, an event bean class name, a configuration string, an enabled flag for that
 * bean and an optional activator role id. Setters copy the receiver with clone and change one
 * field on the copy, leaving the original intact. Only the role id field carries a deletion
 * annotation, matched through the single nested checker; the bean fields have none. equals and
 * hashCode combine the superclass result with all four fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public class StartEventElementData extends PersistentObject
{

  /**
   * Matches a foreign RoleData key against fActivatorRoleId. A null role id never matches, and a
   * null key throws NullPointerException.
   */
  private static class ActivatorRoleIdReferenceChecker implements
          IReferenceChecker<StartEventElementData>
  {
    @Override
    public boolean isReferencedObject(StartEventElementData object,
            Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fActivatorRoleId);
    }
  }

  /**
   * Stored only as text; nothing in this class loads or checks the class it names.
   */
  private String fEventBeanClassName;

  private String fEventBeanConfiguration;

  private boolean fIsEventBeanEnabled;

  /**
   * isCascading is false, as for the role id in StartElementData.
   */
  @OnDeleteForeignInvalidateThisCache(value = "RoleData", isCascading = false, referenceChecker = ActivatorRoleIdReferenceChecker.class)
  private Long fActivatorRoleId;

  /**
   * id becomes the key read by getTaskStartId. The strings and the role id are stored without null
   * checks.
   */
  public StartEventElementData(Long id, String eventBeanClassName,
          String eventBeanConfiguration, boolean isEventBeanEnabled,
          Long activatorRoleId)
  {
    super(id);
    this.fEventBeanClassName = eventBeanClassName;
    this.fEventBeanConfiguration = eventBeanConfiguration;
    this.fIsEventBeanEnabled = isEventBeanEnabled;
    this.fActivatorRoleId = activatorRoleId;
  }

  public String getEventBeanClassName()
  {
    return fEventBeanClassName;
  }

  /**
   * Returns a new instance; discarding the result loses the change.
   */
  public StartEventElementData setEventBeanClassName(String value)
  {
    try
    {
      StartEventElementData ne = (StartEventElementData) clone();
      ne.fEventBeanClassName = value;
      return ne;
    }
    catch (Throwable e)
    {
      // Rethrows clone's exception without wrapping it.
      throw sneakyThrow(e);
    }
  }

  public String getEventBeanConfiguration()
  {
    return fEventBeanConfiguration;
  }

  public StartEventElementData setEventBeanConfiguration(String value)
  {
    try
    {
      StartEventElementData ne = (StartEventElementData) clone();
      ne.fEventBeanConfiguration = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public boolean getIsEventBeanEnabled()
  {
    return fIsEventBeanEnabled;
  }

  public StartEventElementData setIsEventBeanEnabled(boolean value)
  {
    try
    {
      StartEventElementData ne = (StartEventElementData) clone();
      ne.fIsEventBeanEnabled = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public Long getActivatorRoleId()
  {
    return fActivatorRoleId;
  }

  public StartEventElementData setActivatorRoleId(Long value)
  {
    try
    {
      StartEventElementData ne = (StartEventElementData) clone();
      ne.fActivatorRoleId = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Unboxes the key, so this throws NullPointerException if getKey returns null.
   */
  public long getTaskStartId()
  {
    return (Long) this.getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // A null argument fails instanceof, so the method returns false.
    if (obj instanceof StartEventElementData)
    {
      StartEventElementData other = (StartEventElementData) obj;
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(
              fEventBeanClassName, other.fEventBeanClassName).append(
              fEventBeanConfiguration, other.fEventBeanConfiguration).append(
              fIsEventBeanEnabled, other.fIsEventBeanEnabled).append(fActivatorRoleId,
              other.fActivatorRoleId).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Mirrors equals field for field; update both together.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(
            fEventBeanClassName).append(fEventBeanConfiguration).append(
            fIsEventBeanEnabled).append(fActivatorRoleId).toHashCode();
  }

  /** Rethrows the given throwable unchecked, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is erased at runtime, so the original throwable propagates.
    throw (T) thrown;
  }

}
