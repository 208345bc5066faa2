/*
 * Cached role record keyed by a security member id string, with the parent role's member id as
 * parent key, forming the role hierarchy. It also carries the numeric role id, name, display name,
 * description, owning security system id and a dynamic flag. Four associations describe the
 * IWA_RoleRoleMember and IWA_UserRole tables from each side. Every setter works on a clone,
 * including the one that moves the role to another parent, so no instance is changed in place.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache(value = "RoleData")
public final class RoleData extends PersistentChildObject {

  /**
   * Role-to-role links in one direction; a link change invalidates the RoleData association cache.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("RoleData")
  public static final Association ROLEROLEMEMBER = new Association("IWA_RoleRoleMember", "SecurityMemberId",
          "RoleMemberSecurityMemberId", KeyType.STRING, "RoleSecurityMemberId");

  /**
   * Same table with the two member columns swapped, also invalidating RoleData, since both ends of
   * the link are roles.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("RoleData")
  public static final Association ROLEROLEMEMBER_REVERSE = new Association("IWA_RoleRoleMember",
          "SecurityMemberId", "RoleSecurityMemberId", KeyType.STRING, "RoleMemberSecurityMemberId");

  /**
   * User-role links read from the role side; a change invalidates the UserData association cache.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("UserData")
  public static final Association USERROLE = new Association("IWA_UserRole", "SecurityMemberId",
          "UserSecurityMemberId", KeyType.STRING, "RoleSecurityMemberId");

  /**
   * Reverse of the user-role association, with no invalidation annotation.
   */
  public static final Association USERROLE_REVERSE = new Association("IWA_UserRole", "SecurityMemberId",
          "RoleSecurityMemberId", KeyType.STRING, "UserSecurityMemberId");

  private long roleId;

  private String name;

  private String displayName;

  private String description;

  /**
   * Held as an own field because the parent key points to the parent role, not to the security
   * system.
   */
  private long securitySystemId;

  private boolean isDynamic;

  public RoleData(String securityMemberId, String parentSecurityMemberId, long roleId, String name,
          String displayName, String description, long securitySystemId, boolean isDynamic) {

    // The key and the parent key are strings here, unlike the numeric ids of the other records.
    super(securityMemberId, parentSecurityMemberId);
    this.roleId = roleId;
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.securitySystemId = securitySystemId;
    this.isDynamic = isDynamic;
  }

  public long getRoleId() {
    return roleId;
  }

  public RoleData setRoleId(long roleId) {
    // Every setter follows this pattern: clone, change one field, return the copy.
    RoleData data = (RoleData) clone();
    data.roleId = roleId;
    return data;
  }

  public String getName() {
    return name;
  }

  public RoleData setName(String name) {
    RoleData data = (RoleData) clone();
    data.name = name;
    return data;
  }

  public String getDisplayName() {
    return displayName;
  }

  public RoleData setDisplayName(String displayName) {
    RoleData data = (RoleData) clone();
    data.displayName = displayName;
    return data;
  }

  public String getDescription() {
    return description;
  }

  public RoleData setDescription(String description) {
    RoleData data = (RoleData) clone();
    data.description = description;
    return data;
  }

  public long getSecuritySystemId() {
    return securitySystemId;
  }

  public RoleData setSecuritySystemId(long securitySystemId) {
    RoleData data = (RoleData) clone();
    data.securitySystemId = securitySystemId;
    return data;
  }

  public boolean getIsDynamic() {
    return isDynamic;
  }

  public RoleData setIsDynamic(boolean isDynamic) {
    RoleData data = (RoleData) clone();
    data.isDynamic = isDynamic;
    return data;
  }

  public String getSecurityMemberId() {
    // The key is cast to String; a key of another type would throw ClassCastException.
    return (String) getKey();
  }

  public String getParentSecurityMemberId() {
    return (String) getParentKey();
  }

  /**
   * The only setter that changes the parent key; modifyParentKey is applied to the clone returned,
   * not to this instance.
   */
  public RoleData setParentSecurityMemberId(String parentSecurityMemberId) {
    RoleData data = (RoleData) clone();
    data.modifyParentKey(parentSecurityMemberId);
    return data;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof RoleData other) {
      // Base key equality plus all six own fields; hashCode combines the same seven parts.
      if (super.equals(other) && Objects.equals(roleId, other.roleId) && Objects.equals(name, other.name)
              && Objects.equals(displayName, other.displayName)
              && Objects.equals(description, other.description)
              && Objects.equals(securitySystemId, other.securitySystemId)
              && Objects.equals(isDynamic, other.isDynamic)) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), roleId, name, displayName, description, securitySystemId,
            isDynamic);
  }

}
