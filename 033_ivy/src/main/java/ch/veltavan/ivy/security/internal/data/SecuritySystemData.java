/*
 * Holds a security system record keyed by a Long id, with a name and a security descriptor id.
 * Both setters return a clone carrying the new value, and equals and hashCode cover the inherited
 * state plus both fields.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Objects;

/**
 * Unlike the member and user records, this class caches with CacheAllAdvisor and declares no
 * invalidation trigger.
 */
@Cache(CacheAllAdvisor.class)
public final class SecuritySystemData extends PersistentObject
{
  private String name;

  private long securityDescriptorId;

  public SecuritySystemData(Long securitySystemId, String name, long securityDescriptorId)
  {
    super(securitySystemId);
    this.name = name;
    this.securityDescriptorId = securityDescriptorId;
  }

  public String getName()
  {
    return name;
  }

  public SecuritySystemData setName(String name)
  {
    try
    {
      SecuritySystemData copy = (SecuritySystemData) clone();
      // Only the clone's name is written here, so the caller has to keep the returned object.
      copy.name = name;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public long getSecurityDescriptorId()
  {
    return securityDescriptorId;
  }

  public SecuritySystemData setSecurityDescriptorId(long securityDescriptorId)
  {
    try
    {
      SecuritySystemData copy = (SecuritySystemData) clone();
      copy.securityDescriptorId = securityDescriptorId;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

 public long getSecuritySystemId()
 {
  // The Long key is unboxed, so a null key throws NullPointerException here.
  return (Long) getKey();
 }

 @Override
 public boolean equals(Object obj)
 {
   if(this == obj)
   {
     return true;
   }
   if(obj instanceof SecuritySystemData)
   {
     SecuritySystemData other = (SecuritySystemData) obj;
     if(!(super.equals(other)))
     {
       return false;
     }
     if(!(Objects.equals(name,other.name)))
     {
     return false;
     }
     // securityDescriptorId is boxed for Objects.equals and compared by value.
     if(!(Objects.equals(securityDescriptorId,other.securityDescriptorId)))
     {
     return false;
     }
     return true;
   }
   return false;
 }

 @Override
 public int hashCode()
 {
   // Hashes the inherited hash together with name and securityDescriptorId, the same fields that
   // equals checks.
   return Objects.hash(super.hashCode(), name, securityDescriptorId);
 }

 /**
  * Rethrows the given throwable unchanged, without having to declare it.
  */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
 {
   throw (T) thrown;
 }
}
