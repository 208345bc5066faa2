/*
 * Cached permission group record that forms a tree: the parent key is the parent group's id and
 * the only own field is a name. Deleting a group invalidates this same cache, since children
 * reference groups of the same type. Its associations read the IWA_PermissionGroupPermission table
 * with the column order of PermissionData's mirrored, and setters return modified clones.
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
@OnDeleteParentInvalidateThisCache(value = "PermissionGroupData")
public final class PermissionGroupData extends PersistentChildObject {

  /**
   * Column order matches PermissionData's reverse association; changes to links invalidate the
   * PermissionData association cache.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("PermissionData")
  public static final Association PERMISSIONGROUPPERMISSION = new Association(
        "IWA_PermissionGroupPermission", "PermissionGroupId", "PermissionId", KeyType.LONG);

  /**
   * Not annotated, unlike the forward association.
   */
  public static final Association PERMISSIONGROUPPERMISSION_REVERSE = new Association(
          "IWA_PermissionGroupPermission", "PermissionId", "PermissionGroupId", KeyType.LONG);

  private String name;

  public PermissionGroupData(Long permissionGroupId, Long parentPermissionGroupId, String name) {

    // The parent id is a boxed Long, so a group without a parent can be passed a null here.
    super(permissionGroupId, parentPermissionGroupId);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public PermissionGroupData setName(String name) {
    // The name is changed on a clone; the cached instance is left as it was.
    PermissionGroupData data = (PermissionGroupData) clone();
    data.name = name;
    return data;
  }

  public long getPermissionGroupId() {
    return (Long) getKey();
  }

  public Long getParentPermissionGroupId() {
    // Returns Long rather than long, so a null parent key passes without an unboxing error.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof PermissionGroupData other) {
      // Base equality plus the name; hashCode uses the same parts.
      if (super.equals(other) && Objects.equals(name, other.name)) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), name);
  }

}
