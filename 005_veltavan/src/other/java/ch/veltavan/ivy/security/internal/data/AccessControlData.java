/*
 * Cached record of one access control entry: a child of a security descriptor row that ties a
 * permission id and a security member id to a grant or deny flag. The cache annotations invalidate
 * cached entries when the parent descriptor, the referenced permission or the referenced member is
 * deleted. The two nested checkers decide which entries reference the deleted key. Setters never
 * change this instance; each returns a modified clone, so a cached object is not altered in place.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("SecurityDescriptorData")
public final class AccessControlData extends PersistentChildObject {

  @OnDeleteForeignInvalidateThisCache(value = "PermissionData", referenceChecker = PermissionIdReferenceChecker.class)
  private long permissionId;

  private boolean grantDeny;

  @OnDeleteForeignInvalidateThisCache(value = "SecurityMemberData", referenceChecker = SecurityMemberIdReferenceChecker.class)
  private String securityMemberId;

  /**
   * Matches entries whose member id string equals the deleted member's key.
   */
  private static class SecurityMemberIdReferenceChecker implements IReferenceChecker<AccessControlData> {
    @Override
    public boolean isReferencedObject(AccessControlData object, Object keyOfForeignEntity) {
      // Calls equals on the foreign key, so a null key throws NullPointerException.
      return keyOfForeignEntity.equals(object.securityMemberId);
    }
  }

  private static class PermissionIdReferenceChecker implements IReferenceChecker<AccessControlData> {
    @Override
    public boolean isReferencedObject(AccessControlData object, Object keyOfForeignEntity) {
      // permissionId is boxed to Long here, so only a Long key matches: Long 5 matches, Integer 5
      // does not.
      return keyOfForeignEntity.equals(object.permissionId);
    }
  }

  public AccessControlData(Long accessControlId, long securityDescriptorId,
          long permissionId, boolean grantDeny, String securityMemberId) {

    // The entry's own id becomes the key and the descriptor id the parent key.
    super(accessControlId, securityDescriptorId);
    this.permissionId = permissionId;
    this.grantDeny = grantDeny;
    this.securityMemberId = securityMemberId;
  }

  public long getPermissionId() {
    return permissionId;
  }

  public AccessControlData setPermissionId(long permissionId) {
    // Changes go to a clone, leaving this instance as it was.
    AccessControlData data = (AccessControlData) clone();
    data.permissionId = permissionId;
    return data;
  }

  public boolean getGrantDeny() {
    return grantDeny;
  }

  public AccessControlData setGrantDeny(boolean grantDeny) {
    AccessControlData data = (AccessControlData) clone();
    data.grantDeny = grantDeny;
    return data;
  }

  public String getSecurityMemberId() {
    return securityMemberId;
  }

  public AccessControlData setSecurityMemberId(String securityMemberId) {
    AccessControlData data = (AccessControlData) clone();
    data.securityMemberId = securityMemberId;
    return data;
  }

  public long getAccessControlId() {
    // Unboxing a null key throws NullPointerException.
    return (Long) getKey();
  }

  public long getSecurityDescriptorId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof AccessControlData other) {
      // Equal only when the inherited key fields and all three own fields match; hashCode uses the
      // same fields.
      if (super.equals(other) && Objects.equals(permissionId, other.permissionId)
              && Objects.equals(grantDeny, other.grantDeny)
              && Objects.equals(securityMemberId, other.securityMemberId)) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), permissionId, grantDeny, securityMemberId);
  }

}
