/*
 * Holds a permission group as a child row whose parent, per the annotation, is another
 * PermissionGroupData, so groups form a tree. The parent key is a boxed Long, and
 * getParentPermissionGroupId returns it without unboxing, which allows a null parent; the group's
 * own id is unboxed. The Association pair mirrors the one in PermissionData over the same join
 * table.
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

import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache(value="PermissionGroupData")
public final class PermissionGroupData extends PersistentChildObject
{
  /**
   * Column order here is PermissionGroupId, then PermissionId, which is the same order as
   * PermissionData.PERMISSIONGROUPPERMISSION_REVERSE.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache(value="PermissionData")
  public static final Association PERMISSIONGROUPPERMISSION = 
  new Association("IWA_PermissionGroupPermission", "PermissionGroupId", "PermissionId", KeyType.LONG);
  
  public static final Association PERMISSIONGROUPPERMISSION_REVERSE = 
  new Association("IWA_PermissionGroupPermission", "PermissionId", "PermissionGroupId", KeyType.LONG);
  private String name;

  public PermissionGroupData(Long permissionGroupId, Long parentPermissionGroupId, final String name) 
  {
    // Both ids are boxed, so either can be passed as null to the superclass.
    super(permissionGroupId, parentPermissionGroupId);
    this.name = name;
  }
    
  public String getName() 
  {
    return name;
  }
  
  @SneakyThrows
  public PermissionGroupData setName(final String name) 
  {
    PermissionGroupData newObj = (PermissionGroupData)this.clone();
    newObj.name = name;
    return newObj;
  }
  public long getPermissionGroupId() 
  {
    // Unboxing here throws NullPointerException for a null key.
    return (Long)(Object)getKey();
  }
  public Long getParentPermissionGroupId() 
  {
    // Returns whatever getParentKey gives, null included, because there is no unboxing to long.
    return (Long)getParentKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof PermissionGroupData)
    {
      PermissionGroupData other = (PermissionGroupData)obj;
      // Key and parent comparison are left to super.equals; only name is compared here.
      return super.equals(other) &&
      Objects.equals(name, other.name)
      ;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(
      super.hashCode(), name
    );
  }
}
