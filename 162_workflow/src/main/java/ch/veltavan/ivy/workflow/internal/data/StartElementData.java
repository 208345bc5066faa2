/*
 * Holds, under one key, optional activator role and user ids, visibility and persist-on-start
 * flags, and a trigger signature string. Each setter produces a modified clone, so an instance
 * held by a caller does not change through the setters. The two nested checkers let the
 * annotations on the role and user id fields match a deleted RoleData or UserData key against this
 * object. equals and hashCode add all five fields to the superclass result.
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
public class StartElementData extends PersistentObject
{

  /**
   * Returns false when fActivatorRoleId is null, since a non-null key never equals null. With a
   * role id of 12, a foreign key of Long 12 matches and Integer 12 does not.
   */
  private static class ActivatorRoleIdReferenceChecker implements
          IReferenceChecker<StartElementData>
  {
    @Override
    public boolean isReferencedObject(StartElementData object,
            Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fActivatorRoleId);
    }
  }

  /**
   * Same rule for the user id. Both activator ids are nullable Longs, so either or both can be
   * absent.
   */
  private static class ActivatorUserIdReferenceChecker implements
          IReferenceChecker<StartElementData>
  {
    @Override
    public boolean isReferencedObject(StartElementData object,
            Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fActivatorUserId);
    }
  }

  /**
   * Both activator annotations set isCascading to false.
   */
  @OnDeleteForeignInvalidateThisCache(value = "RoleData", isCascading = false, referenceChecker = ActivatorRoleIdReferenceChecker.class)
  private Long fActivatorRoleId;

  @OnDeleteForeignInvalidateThisCache(value = "UserData", isCascading = false, referenceChecker = ActivatorUserIdReferenceChecker.class)
  private Long fActivatorUserId;

  private boolean fIsVisible;

  private boolean fPersistOnStart;

  private String fTriggerSignature;

  /**
   * id becomes the key later read by getTaskStartId. The nullable ids, the flags and the signature
   * are stored as passed.
   */
  public StartElementData(Long id, Long activatorRoleId, Long activatorUserId,
          boolean isVisible, boolean persistOnStart, String triggerSignature)
  {
    super(id);
    this.fActivatorRoleId = activatorRoleId;
    this.fActivatorUserId = activatorUserId;
    this.fIsVisible = isVisible;
    this.fPersistOnStart = persistOnStart;
    this.fTriggerSignature = triggerSignature;
  }

  public Long getActivatorRoleId()
  {
    return fActivatorRoleId;
  }

  /**
   * Like every setter here, this one makes the change on a clone and returns it, leaving this
   * instance as it was.
   */
  public StartElementData setActivatorRoleId(Long value)
  {
    try
    {
      StartElementData ne = (StartElementData) clone();
      ne.fActivatorRoleId = value;
      return ne;
    }
    catch (Throwable e)
    {
      // clone's exception is rethrown unchecked and unwrapped.
      throw sneakyThrow(e);
    }
  }

  public Long getActivatorUserId()
  {
    return fActivatorUserId;
  }

  public StartElementData setActivatorUserId(Long value)
  {
    try
    {
      StartElementData ne = (StartElementData) clone();
      ne.fActivatorUserId = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public boolean getIsVisible()
  {
    return fIsVisible;
  }

  public StartElementData setIsVisible(boolean value)
  {
    try
    {
      StartElementData ne = (StartElementData) clone();
      ne.fIsVisible = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public boolean getPersistOnStart()
  {
    return fPersistOnStart;
  }

  public StartElementData setPersistOnStart(boolean value)
  {
    try
    {
      StartElementData ne = (StartElementData) clone();
      ne.fPersistOnStart = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getTriggerSignature()
  {
    return fTriggerSignature;
  }

  public StartElementData setTriggerSignature(String value)
  {
    try
    {
      StartElementData ne = (StartElementData) clone();
      ne.fTriggerSignature = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * The key is unboxed. A null key throws NullPointerException, and a key that is not a Long
   * throws ClassCastException.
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
    // A null argument or one of another type fails instanceof and yields false.
    if (obj instanceof StartElementData)
    {
      StartElementData other = (StartElementData) obj;
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(
              fActivatorRoleId, other.fActivatorRoleId).append(
              fActivatorUserId, other.fActivatorUserId).append(fIsVisible,
              other.fIsVisible).append(fPersistOnStart, other.fPersistOnStart).append(
              fTriggerSignature, other.fTriggerSignature).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Appends the same fields as equals, so both methods must change together.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(
            fActivatorRoleId).append(fActivatorUserId).append(fIsVisible).append(
            fPersistOnStart).append(fTriggerSignature).toHashCode();
  }

  /** Rethrows the given throwable unchecked, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is erased, so the original throwable escapes unchanged.
    throw (T) thrown;
  }

}
