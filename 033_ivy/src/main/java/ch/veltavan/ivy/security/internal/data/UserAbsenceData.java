/*
 * Holds one absence period of a user as a child persistent object, with a Long absence id as key
 * and the owning member's String id as parent key. It also carries start and stop timestamps and a
 * description. Setters return modified clones, and equals and hashCode cover the inherited state
 * plus these three fields.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

/**
 * The parent named for invalidation is UserData, while the parent key read back here is a security
 * member id.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("UserData")
public final class UserAbsenceData extends PersistentChildObject
{
  private Date startTimestamp;

  private Date stopTimestamp;

  private String description;

  public UserAbsenceData(Long userAbsenceId, String securityMemberId, Date startTimestamp, Date stopTimestamp, String description)
  {
    // Order matters: the absence id goes first as the key and the member id second as the parent
    // key. This matches the casts in getUserAbsenceId and getSecurityMemberId.
    super(userAbsenceId, securityMemberId);
    this.startTimestamp = startTimestamp;
    this.stopTimestamp = stopTimestamp;
    this.description = description;
  }

  public Date getStartTimestamp()
  {
    return startTimestamp;
  }

  public UserAbsenceData setStartTimestamp(Date startTimestamp)
  {
    try
    {
      UserAbsenceData copy = (UserAbsenceData) clone();
      // The Date is stored by reference, so mutating the passed object later also changes the
      // start this clone reports. No check is made that the start precedes the stop.
      copy.startTimestamp = startTimestamp;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Date getStopTimestamp()
  {
    return stopTimestamp;
  }

  public UserAbsenceData setStopTimestamp(Date stopTimestamp)
  {
    try
    {
      UserAbsenceData copy = (UserAbsenceData) clone();
      copy.stopTimestamp = stopTimestamp;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getDescription()
  {
    return description;
  }

  public UserAbsenceData setDescription(String description)
  {
    try
    {
      UserAbsenceData copy = (UserAbsenceData) clone();
      copy.description = description;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

 public long getUserAbsenceId()
 {
  // Unboxing the Long key throws NullPointerException if getKey returns null.
  return (Long) getKey();
 }

 public String getSecurityMemberId()
 {
  return (String) getParentKey();
 }

 @Override
 public boolean equals(Object obj)
 {
   if(this == obj)
   {
     return true;
   }
   if(obj instanceof UserAbsenceData)
   {
     UserAbsenceData other = (UserAbsenceData) obj;
     if(!(super.equals(other)))
     {
       return false;
     }
     // Date.equals compares the millisecond instants, so two distinct Date objects for the same
     // moment match.
     if(!(Objects.equals(startTimestamp,other.startTimestamp)))
     {
     return false;
     }
     if(!(Objects.equals(stopTimestamp,other.stopTimestamp)))
     {
     return false;
     }
     if(!(Objects.equals(description,other.description)))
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
   return Objects.hash(super.hashCode(), startTimestamp, stopTimestamp, description);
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
