/*
 * Holds a user account record as a child persistent object: the String security member id is its
 * key and the owning security system id is its parent key. Besides a numeric user id it carries a
 * name, full name, password hash, external security name and id, e-mail address, two language
 * settings, a UserState and the last login time. Each of the eleven setters returns a clone with
 * one field changed. equals and hashCode compare the inherited state plus all eleven fields. Two
 * Association constants name the IWA_UserRole table in both directions.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.security.internal.user.UserState;

import java.util.Date;
import java.util.Objects;

/**
 * The invalidation parent is SecuritySystemData, which matches the security system id this record
 * keeps as its parent key.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("SecuritySystemData")
public final class UserData extends PersistentChildObject
{
  /**
   * USERROLE and USERROLE_REVERSE name the same IWA_UserRole table and KeyType.STRING but swap
   * their third and fifth arguments. Only this forward one carries the trigger naming RoleData.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("RoleData")
  public static final Association USERROLE = new Association("IWA_UserRole",
      "SecurityMemberId", "RoleSecurityMemberId", KeyType.STRING,
      "UserSecurityMemberId");

  public static final Association USERROLE_REVERSE = new Association(
      "IWA_UserRole", "SecurityMemberId", "UserSecurityMemberId",
      KeyType.STRING, "RoleSecurityMemberId");

  /**
   * This numeric id is kept apart from the String key, so changing it through setUserId leaves
   * getSecurityMemberId unaffected.
   */
  private long userId;

  private String name;

  private String fullName;

  /**
   * Taken and returned as given. Because it is part of equals and hashCode, two records that
   * differ only here are unequal.
   */
  private String passwordHash;

  private String externalSecurityName;

  private String externalId;

  private String eMailAddress;

  private String language;

  private String formattingLanguage;

  private UserState state;

  /**
   * Kept as the Date reference passed in, so a later mutation of that object shows through
   * getLastLoginTimestamp.
   */
  private Date lastLoginTimestamp;

  public UserData(String securityMemberId, long securitySystemId, long userId, String name, String fullName, String passwordHash, String externalSecurityName, String externalId, String eMailAddress, String language, String formattingLanguage, UserState state, Date lastLoginTimestamp)
  {
    // The member id becomes the key and the system id the parent key; getSecurityMemberId and
    // getSecuritySystemId cast them back to String and Long.
    super(securityMemberId, securitySystemId);
    this.userId = userId;
    this.name = name;
    this.fullName = fullName;
    this.passwordHash = passwordHash;
    this.externalSecurityName = externalSecurityName;
    this.externalId = externalId;
    this.eMailAddress = eMailAddress;
    this.language = language;
    this.formattingLanguage = formattingLanguage;
    this.state = state;
    this.lastLoginTimestamp = lastLoginTimestamp;
  }

  public long getUserId()
  {
    return userId;
  }

  public UserData setUserId(long userId)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.userId = userId;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getName()
  {
    return name;
  }

  public UserData setName(String name)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.name = name;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getFullName()
  {
    return fullName;
  }

  public UserData setFullName(String fullName)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.fullName = fullName;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getPasswordHash()
  {
    return passwordHash;
  }

  public UserData setPasswordHash(String passwordHash)
  {
    try
    {
      UserData copy = (UserData) clone();
      // This instance's passwordHash is not written, so the caller must keep the returned clone to
      // see the new hash.
      copy.passwordHash = passwordHash;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getExternalSecurityName()
  {
    return externalSecurityName;
  }

  public UserData setExternalSecurityName(String externalSecurityName)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.externalSecurityName = externalSecurityName;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getExternalId()
  {
    return externalId;
  }

  public UserData setExternalId(String externalId)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.externalId = externalId;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getEMailAddress()
  {
    return eMailAddress;
  }

  public UserData setEMailAddress(String eMailAddress)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.eMailAddress = eMailAddress;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getLanguage()
  {
    return language;
  }

  public UserData setLanguage(String language)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.language = language;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getFormattingLanguage()
  {
    return formattingLanguage;
  }

  public UserData setFormattingLanguage(String formattingLanguage)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.formattingLanguage = formattingLanguage;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public UserState getState()
  {
    return state;
  }

  public UserData setState(UserState state)
  {
    try
    {
      UserData copy = (UserData) clone();
      // The UserState is replaced on the clone alone, and no rule on moving between states is
      // checked.
      copy.state = state;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Date getLastLoginTimestamp()
  {
    return lastLoginTimestamp;
  }

  public UserData setLastLoginTimestamp(Date lastLoginTimestamp)
  {
    try
    {
      UserData copy = (UserData) clone();
      copy.lastLoginTimestamp = lastLoginTimestamp;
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

 public long getSecuritySystemId()
 {
  // The parent key is cast to Long and unboxed, so a null parent key throws NullPointerException.
  return (Long) getParentKey();
 }

 @Override
 public boolean equals(Object obj)
 {
   if(this == obj)
   {
     return true;
   }
   if(obj instanceof UserData)
   {
     UserData other = (UserData) obj;
     if(!(super.equals(other)))
     {
       return false;
     }
     // userId is boxed for Objects.equals and compared by value. The remaining ten fields are
     // references, and a null matches only null.
     if(!(Objects.equals(userId,other.userId)))
     {
     return false;
     }
     if(!(Objects.equals(name,other.name)))
     {
     return false;
     }
     if(!(Objects.equals(fullName,other.fullName)))
     {
     return false;
     }
     if(!(Objects.equals(passwordHash,other.passwordHash)))
     {
     return false;
     }
     if(!(Objects.equals(externalSecurityName,other.externalSecurityName)))
     {
     return false;
     }
     if(!(Objects.equals(externalId,other.externalId)))
     {
     return false;
     }
     if(!(Objects.equals(eMailAddress,other.eMailAddress)))
     {
     return false;
     }
     if(!(Objects.equals(language,other.language)))
     {
     return false;
     }
     if(!(Objects.equals(formattingLanguage,other.formattingLanguage)))
     {
     return false;
     }
     if(!(Objects.equals(state,other.state)))
     {
     return false;
     }
     if(!(Objects.equals(lastLoginTimestamp,other.lastLoginTimestamp)))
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
   // Hashes the inherited hash and the eleven fields that equals compares, so the password hash
   // and the login time both affect the result.
   return Objects.hash(super.hashCode(), userId, name, fullName, passwordHash, externalSecurityName, externalId, eMailAddress, language, formattingLanguage, state, lastLoginTimestamp);
 }

 /**
  * Rethrows the given throwable unchanged, without having to declare it.
  */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
 {
   // Unchecked rethrow: T is inferred as RuntimeException at each call and the erased cast never
   // fails, so a CloneNotSupportedException from clone reaches the caller unwrapped.
   throw (T) thrown;
 }
}
