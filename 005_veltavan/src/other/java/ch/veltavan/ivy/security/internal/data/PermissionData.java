/*
 * Cached top-level permission record holding only a name and its id as key. The two Association
 * constants describe the IWA_PermissionGroupPermission link table from each side; only the forward
 * one is annotated to invalidate the PermissionGroupData association cache when a link is added or
 * removed. Setters return modified clones.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

import java.util.Objects;

@Cache(CacheAllAdvisor.class)
public final class PermissionData extends PersistentObject {

  /**
   * Reads the link table with PermissionId as the key column and PermissionGroupId as the other
   * column.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("PermissionGroupData")
  public static final Association PERMISSIONGROUPPERMISSION = new Association(
          "IWA_PermissionGroupPermission", "PermissionId", "PermissionGroupId", KeyType.LONG);

  /**
   * Same table with the columns swapped, and without the invalidation annotation.
   */
  public static final Association PERMISSIONGROUPPERMISSION_REVERSE = new Association(
          "IWA_PermissionGroupPermission", "PermissionGroupId", "PermissionId", KeyType.LONG);

  private String name;

  public PermissionData(Long permissionId, String name) {

    super(permissionId);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public PermissionData setName(String name) {
    // The new name is set on a clone; this instance stays unchanged.
    PermissionData data = (PermissionData) clone();
    data.name = name;
    return data;
  }

  public long getPermissionId() {
    return (Long) getKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof PermissionData other) {
      // Base equality plus the name; hashCode combines the same parts.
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
