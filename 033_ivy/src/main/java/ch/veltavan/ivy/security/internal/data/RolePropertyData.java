/*
 * Holds one name/value property row attached to a role, keyed by a Long id, with a String security
 * member id as its parent key. Setters return changed clones, and equals and hashCode cover the
 * inherited state plus both strings. The annotation names RoleData as the parent, and the parent
 * key has the same String type as the key RoleData.getSecurityMemberId returns.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Property of a Role (Role is SecurityMember)
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value="RoleData")
public final class RolePropertyData extends PersistentChildObject
{
  /**
   * Name of the property
   */
  private String propertyName;
  
  /**
   * Value of the Property
   */
  private String propertyValue;

  /**
   * rolePropertyId is boxed and can be passed as null; securityMemberId becomes the parent key.
   */
  public RolePropertyData(Long rolePropertyId, String securityMemberId, final String propertyName, final String propertyValue) 
  {
    super(rolePropertyId, securityMemberId);
    this.propertyName = propertyName;
    this.propertyValue = propertyValue;
  }
    
  public String getPropertyName() 
  {
    return propertyName;
  }
  
  @SneakyThrows
  public RolePropertyData setPropertyName(final String propertyName) 
  {
    // The name is written on the clone; this instance's field is not assigned.
    RolePropertyData newObj = (RolePropertyData)this.clone();
    newObj.propertyName = propertyName;
    return newObj;
  }
  public String getPropertyValue() 
  {
    return propertyValue;
  }
  
  @SneakyThrows
  public RolePropertyData setPropertyValue(final String propertyValue) 
  {
    RolePropertyData newObj = (RolePropertyData)this.clone();
    newObj.propertyValue = propertyValue;
    return newObj;
  }
  public long getRolePropertyId() 
  {
    // Unboxing throws NullPointerException when the key is null.
    return (Long)(Object)getKey();
  }
  public String getSecurityMemberId() 
  {
    // Returned as a String with no unboxing, so a null parent key comes back as null.
    return (String)(Object)getParentKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof RolePropertyData)
    {
      RolePropertyData other = (RolePropertyData)obj;
      // Both strings are compared with Objects.equals, so two null values count as equal here.
      return super.equals(other) &&
      Objects.equals(propertyName, other.propertyName) &&
      Objects.equals(propertyValue, other.propertyValue)
      ;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(
      super.hashCode(), propertyName, propertyValue
    );
  }
}
