/*
 * Holds one access-control entry as a persistent child row. Its own key and parent key go to
 * PersistentChildObject, and this class keeps a permission id, a grant/deny flag and a security
 * member id. Every setter writes the new value on a clone and returns that clone, so callers must
 * keep the returned instance. The two nested checkers let the annotations on permissionId and
 * securityMemberId test whether a given foreign key matches this entry.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value="SecurityDescriptorData")
public final class AccessControlData extends PersistentChildObject
{
  /**
   * Pairs this field with PermissionIdReferenceChecker, which compares a foreign PermissionData
   * key with it.
   */
  @OnDeleteForeignInvalidateThisCache(value="PermissionData", referenceChecker=PermissionIdReferenceChecker.class)
  private long permissionId;
  
  private boolean grantDeny;
  
  @OnDeleteForeignInvalidateThisCache(value="SecurityMemberData", referenceChecker=SecurityMemberIdReferenceChecker.class)
  private String securityMemberId;

  private static class SecurityMemberIdReferenceChecker 
  implements IReferenceChecker<AccessControlData> {
    @Override
    public boolean isReferencedObject(AccessControlData object, Object keyOfForeignEntity) {
      // Uses the foreign key's equals, so keyOfForeignEntity must be non-null, and only a key that
      // equals the stored String matches.
      return keyOfForeignEntity.equals(object.securityMemberId);
    }
  }

  private static class PermissionIdReferenceChecker 
  implements IReferenceChecker<AccessControlData> {
    @Override
    public boolean isReferencedObject(AccessControlData object, Object keyOfForeignEntity) {
      // permissionId is boxed to Long before the comparison, so only a Long key can match: a Long
      // 7 matches permissionId 7, but an Integer 7 does not.
      return keyOfForeignEntity.equals(object.permissionId);
    }
  }

  /**
   * accessControlId is boxed and can be passed as null, while the parent key is a primitive long
   * and is always set.
   */
  public AccessControlData(Long accessControlId, long securityDescriptorId, final long permissionId, final boolean grantDeny, final String securityMemberId) 
  {
    super(accessControlId, securityDescriptorId);
    this.permissionId = permissionId;
    this.grantDeny = grantDeny;
    this.securityMemberId = securityMemberId;
  }
    
  public long getPermissionId() 
  {
    return permissionId;
  }
  
  @SneakyThrows
  public AccessControlData setPermissionId(final long permissionId) 
  {
    // @SneakyThrows lets a checked exception from clone() propagate without a throws clause; the
    // field is then assigned on the clone, not on this.
    AccessControlData newObj = (AccessControlData)this.clone();
    newObj.permissionId = permissionId;
    return newObj;
  }
  public boolean getGrantDeny() 
  {
    return grantDeny;
  }
  
  @SneakyThrows
  public AccessControlData setGrantDeny(final boolean grantDeny) 
  {
    AccessControlData newObj = (AccessControlData)this.clone();
    newObj.grantDeny = grantDeny;
    return newObj;
  }
  public String getSecurityMemberId() 
  {
    return securityMemberId;
  }
  
  @SneakyThrows
  public AccessControlData setSecurityMemberId(final String securityMemberId) 
  {
    AccessControlData newObj = (AccessControlData)this.clone();
    newObj.securityMemberId = securityMemberId;
    return newObj;
  }
  public long getAccessControlId() 
  {
    // The key is cast to Long and unboxed, so a null key raises NullPointerException here.
    return (Long)(Object)getKey();
  }
  public long getSecurityDescriptorId() 
  {
    return (Long)(Object)getParentKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof AccessControlData)
    {
      AccessControlData other = (AccessControlData)obj;
      // The inherited comparison runs first; hashCode below hashes the same three fields with
      // super.hashCode(), so equal entries hash alike.
      return super.equals(other) &&
      Objects.equals(permissionId, other.permissionId) &&
      Objects.equals(grantDeny, other.grantDeny) &&
      Objects.equals(securityMemberId, other.securityMemberId)
      ;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(
      super.hashCode(), permissionId, grantDeny, securityMemberId
    );
  }
}
