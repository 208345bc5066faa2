/*
 * Holds a permission as a top-level persistent row with only a name, and declares the join table
 * that links permissions to permission groups. Both Association constants name the same table: the
 * plain one lists PermissionId before PermissionGroupId, and the reverse swaps them.
 * PermissionGroupData declares the mirror pair, so each class's forward constant has the same
 * column order as the other's reverse one.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
public final class PermissionData extends PersistentObject
{
  /**
   * Only the forward direction carries the annotation naming PermissionGroupData; the reverse
   * constant below has none.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache(value="PermissionGroupData")
  public static final Association PERMISSIONGROUPPERMISSION = 
  new Association("IWA_PermissionGroupPermission", "PermissionId", "PermissionGroupId", KeyType.LONG);
  
  public static final Association PERMISSIONGROUPPERMISSION_REVERSE = 
  new Association("IWA_PermissionGroupPermission", "PermissionGroupId", "PermissionId", KeyType.LONG);
  private String name;

  public PermissionData(Long permissionId, final String name) 
  {
    super(permissionId);
    this.name = name;
  }
    
  public String getName() 
  {
    return name;
  }
  
  @SneakyThrows
  public PermissionData setName(final String name) 
  {
    // The new name is written on the clone, which is returned; this object's name field is not
    // assigned.
    PermissionData newObj = (PermissionData)this.clone();
    newObj.name = name;
    return newObj;
  }
  public long getPermissionId() 
  {
    // Unboxes the Long key, so a null key raises NullPointerException.
    return (Long)(Object)getKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof PermissionData)
    {
      PermissionData other = (PermissionData)obj;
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
