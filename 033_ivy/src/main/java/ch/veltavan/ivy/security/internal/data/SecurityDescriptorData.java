/*
 * Holds a security descriptor as a top-level row whose only own field is the id of its descriptor
 * type. AccessControlData names this class as its parent, so access-control entries sit under a
 * descriptor's key. The setter returns a changed clone, and equals and hashCode add the type id to
 * the inherited state.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
public final class SecurityDescriptorData extends PersistentObject
{
  private long securityDescriptorTypeId;

  public SecurityDescriptorData(Long securityDescriptorId, final long securityDescriptorTypeId) 
  {
    // The descriptor key is boxed and can be passed as null; the type id is a primitive long.
    super(securityDescriptorId);
    this.securityDescriptorTypeId = securityDescriptorTypeId;
  }
    
  public long getSecurityDescriptorTypeId() 
  {
    return securityDescriptorTypeId;
  }
  
  @SneakyThrows
  public SecurityDescriptorData setSecurityDescriptorTypeId(final long securityDescriptorTypeId) 
  {
    // The new type id is written on the clone, so the caller must keep the returned object.
    SecurityDescriptorData newObj = (SecurityDescriptorData)this.clone();
    newObj.securityDescriptorTypeId = securityDescriptorTypeId;
    return newObj;
  }
  public long getSecurityDescriptorId() 
  {
    // Unboxes the Long key, so a null key throws NullPointerException.
    return (Long)(Object)getKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof SecurityDescriptorData)
    {
      SecurityDescriptorData other = (SecurityDescriptorData)obj;
      // The long field is boxed for Objects.equals, which then compares by value.
      return super.equals(other) &&
      Objects.equals(securityDescriptorTypeId, other.securityDescriptorTypeId)
      ;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(
      super.hashCode(), securityDescriptorTypeId
    );
  }
}
