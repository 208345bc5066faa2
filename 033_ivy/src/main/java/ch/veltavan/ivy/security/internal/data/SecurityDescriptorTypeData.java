/*
 * Holds a descriptor type as a top-level row with a name and the id of a root permission group.
 * Both are ordinary fields rather than a parent key, since the class extends PersistentObject.
 * Each setter returns a clone with one field changed, and equals and hashCode combine the
 * inherited state with both fields.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
public final class SecurityDescriptorTypeData extends PersistentObject
{
  /**
   * A primitive long set in the constructor, so it cannot be null, unlike the boxed parent id of
   * PermissionGroupData.
   */
  private long rootPermissionGroupId;
  
  private String name;

  public SecurityDescriptorTypeData(Long securityDescriptorTypeId, final long rootPermissionGroupId, final String name) 
  {
    super(securityDescriptorTypeId);
    this.rootPermissionGroupId = rootPermissionGroupId;
    this.name = name;
  }
    
  public long getRootPermissionGroupId() 
  {
    return rootPermissionGroupId;
  }
  
  @SneakyThrows
  public SecurityDescriptorTypeData setRootPermissionGroupId(final long rootPermissionGroupId) 
  {
    // The root group id is assigned on the clone, which is returned; this object's field is not
    // assigned.
    SecurityDescriptorTypeData newObj = (SecurityDescriptorTypeData)this.clone();
    newObj.rootPermissionGroupId = rootPermissionGroupId;
    return newObj;
  }
  public String getName() 
  {
    return name;
  }
  
  @SneakyThrows
  public SecurityDescriptorTypeData setName(final String name) 
  {
    SecurityDescriptorTypeData newObj = (SecurityDescriptorTypeData)this.clone();
    newObj.name = name;
    return newObj;
  }
  public long getSecurityDescriptorTypeId() 
  {
    // Unboxes the key, so a null key gives a NullPointerException.
    return (Long)(Object)getKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof SecurityDescriptorTypeData)
    {
      SecurityDescriptorTypeData other = (SecurityDescriptorTypeData)obj;
      // rootPermissionGroupId is boxed for Objects.equals, which compares by value, so 3 and 3 are
      // equal; name may be null on both sides and still match.
      return super.equals(other) &&
      Objects.equals(rootPermissionGroupId, other.rootPermissionGroupId) &&
      Objects.equals(name, other.name)
      ;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(
      super.hashCode(), rootPermissionGroupId, name
    );
  }
}
