/*
 * Holds one security member record as a persistent object keyed by a String member id. Besides the
 * id it carries a name, member name, display name, owning security system id, enabled flag and
 * member type. Every setter is copy-on-write: it clones the instance, sets one field on the clone
 * and returns that clone, so callers must keep the result. equals and hashCode cover the inherited
 * state plus all six fields. Four Association constants name the IWA_CaseOwner and
 * IWA_NotificationReceiver tables, each in a forward and a reverse form.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMemberType;

import java.util.Objects;

/**
 * Caching uses CacheAllRemoveUnusedAdvisor, whereas SecuritySystemData uses CacheAllAdvisor.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class SecurityMemberData extends PersistentObject
{
  /**
   * Only the forward entries carry an invalidation trigger, and this one names CaseData. It also
   * passes KeyType.LONG, where the other three pass KeyType.STRING.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("CaseData")
  public static final Association CASEOWNER = new Association("IWA_CaseOwner",
      "SecurityMemberId", "CaseId", KeyType.LONG, "OwnerId");

  /**
   * Uses the same IWA_CaseOwner table, read from the case side, with no fifth argument.
   */
  public static final Association CASEOWNER_REVERSE = new Association(
      "IWA_CaseOwner", "CaseId", "OwnerId", KeyType.STRING);

  @OnAddOrRemoveRelatedInvalidateAssociationCache("NotificationData")
  public static final Association NOTIFICATIONRECEIVER = new Association(
      "IWA_NotificationReceiver", "SecurityMemberId", "NotificationId",
      KeyType.STRING, "ReceiverId");

  public static final Association NOTIFICATIONRECEIVER_REVERSE = new Association(
      "IWA_NotificationReceiver", "NotificationId", "ReceiverId",
      KeyType.STRING);

  private String name;

  private String memberName;

  private String displayName;

  private long securitySystemId;

  private boolean enabled;

  private SecurityMemberType type;

  public SecurityMemberData(String securityMemberId, String name, String memberName, String displayName, long securitySystemId,
          boolean enabled, SecurityMemberType type)
  {
    // The member id is handed to the base constructor, and getSecurityMemberId expects it back
    // from getKey as a String.
    super(securityMemberId);
    this.name = name;
    this.memberName = memberName;
    this.displayName = displayName;
    this.securitySystemId = securitySystemId;
    this.enabled = enabled;
    this.type = type;
  }

  public String getName()
  {
    return name;
  }

  public SecurityMemberData setName(String name)
  {
    try
    {
      SecurityMemberData copy = (SecurityMemberData) clone();
      // Only the clone receives the new name and this instance's field is not written, so code
      // that ignores the return value loses the change.
      copy.name = name;
      return copy;
    }
    catch (Throwable ex)
    {
     // Whatever clone throws, including a checked CloneNotSupportedException, propagates as it is
     // instead of being wrapped.
     throw rethrow(ex);
    }
  }

  public String getMemberName()
  {
    return memberName;
  }

  public SecurityMemberData setMemberName(String memberName)
  {
    try
    {
      SecurityMemberData copy = (SecurityMemberData) clone();
      copy.memberName = memberName;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public SecurityMemberData setDisplayName(String displayName)
  {
    try
    {
      SecurityMemberData copy = (SecurityMemberData) clone();
      copy.displayName = displayName;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public long getSecuritySystemId()
  {
    return securitySystemId;
  }

  public SecurityMemberData setSecuritySystemId(long securitySystemId)
  {
    try
    {
      SecurityMemberData copy = (SecurityMemberData) clone();
      copy.securitySystemId = securitySystemId;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public boolean getEnabled()
  {
    return enabled;
  }

  public SecurityMemberData setEnabled(boolean enabled)
  {
    try
    {
      SecurityMemberData copy = (SecurityMemberData) clone();
      copy.enabled = enabled;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public SecurityMemberType getType()
  {
    return type;
  }

  public SecurityMemberData setType(SecurityMemberType type)
  {
    try
    {
      SecurityMemberData copy = (SecurityMemberData) clone();
      copy.type = type;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

 public String getSecurityMemberId()
 {
  return (String) getKey();
 }

 @Override
 public boolean equals(Object obj)
 {
   if(this == obj)
   {
     return true;
   }
   if(obj instanceof SecurityMemberData)
   {
     SecurityMemberData other = (SecurityMemberData) obj;
     // The inherited state must match first. Then each field is compared with Objects.equals,
     // which treats two nulls as equal and does not throw on null.
     if(!(super.equals(other)))
     {
       return false;
     }
     if(!(Objects.equals(name,other.name)))
     {
     return false;
     }
     if(!(Objects.equals(memberName,other.memberName)))
     {
     return false;
     }
     if(!(Objects.equals(displayName,other.displayName)))
     {
     return false;
     }
     // The long and boolean fields are boxed for Objects.equals, so they still compare by value.
     if(!(Objects.equals(securitySystemId,other.securitySystemId)))
     {
     return false;
     }
     if(!(Objects.equals(enabled,other.enabled)))
     {
     return false;
     }
     if(!(Objects.equals(type,other.type)))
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
   // Combines the inherited hash with the same six fields that equals checks, in the same order.
   return Objects.hash(super.hashCode(), name, memberName, displayName, securitySystemId, enabled, type);
 }

 /**
  * Rethrows the given throwable unchanged, without having to declare it.
  */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
 {
   // The cast to T is erased, so it performs no check and the throwable leaves as its own type.
   // Call sites get T inferred as RuntimeException, and the return type lets them write throw
   // rethrow(ex) so the compiler sees the catch branch end.
   throw (T) thrown;
 }
}
