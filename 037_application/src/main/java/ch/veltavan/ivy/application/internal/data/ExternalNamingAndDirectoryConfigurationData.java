/*
 * Holds one external naming and directory configuration as a child row, keyed by its own id and
 * the id of its owning application, with both ids passed to PersistentChildObject. Each setter and
 * the bulk set method write into a copy made by clone() and return that copy, so callers must use
 * the returned object. The class annotations register it with the persistence cache and link its
 * cache to deletes of ApplicationData. Equality and hashing combine the superclass result with all
 * nine fields.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

/**
 * External naming and directory configuration.
 */
@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public class ExternalNamingAndDirectoryConfigurationData extends PersistentChildObject
{

  /**
   * Within this class, fields are assigned on this object only by the constructor; the setters
   * assign them only on copies returned by clone().
   */
  private String fUserFriendlyName;
  private String fProviderName;
  private String fProviderClass;
  private String fConnectionUrl;
  private String fAuthenticationKind;
  private String fUserName;
  private String fUserPassword;
  /**
   * Stored as a plain int; this class neither checks nor decodes any bits, and equals and hashCode
   * compare it as a whole number.
   */
  private int fFlags;
  private String fDefaultContext;
  
  /**
   * Constructor
   * @param externalNamingAndDirectoryId
   *        primary key
   * @param applicationId
   *        primary key for parent (it is part of the data)
   * @param userFriendlyName .
   * @param providerName .
   * @param providerClass .
   * @param connectionUrl .
   * @param authenticationKind .
   * @param userName .
   * @param userPassword .
   * @param flags .
   * @param defaultContext .
   * 
   */
  public ExternalNamingAndDirectoryConfigurationData(
      Long externalNamingAndDirectoryId,
      long applicationId,
      String userFriendlyName,
      String providerName,
      String providerClass,
      String connectionUrl,
      String authenticationKind,
      String userName,
      String userPassword,
      int flags,
      String defaultContext)
  {
    // The own id is a boxed Long that a caller may pass as null, whereas applicationId is a
    // primitive and always carries a value.
    super(externalNamingAndDirectoryId, applicationId);
    fUserFriendlyName = userFriendlyName;
    fProviderName = providerName;
    fProviderClass = providerClass;
    fConnectionUrl = connectionUrl;
    fAuthenticationKind = authenticationKind;
    fUserName = userName;
    fUserPassword = userPassword;
    fFlags = flags;
    fDefaultContext = defaultContext;
  }
  
  public String getUserFriendlyName()
  {
    return fUserFriendlyName;
  }
  
  /**
   * Returns a changed copy: clone() duplicates the object, the new value is written into the
   * duplicate, and the duplicate is returned, as in every setter below. Any throwable from clone()
   * is passed on unchanged through rethrow, without a throws clause.
   */
  public ExternalNamingAndDirectoryConfigurationData setUserFriendlyName(String value)
  {
    try
    {
      // The cast is needed because clone() is declared with a broader return type than this class.
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fUserFriendlyName = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getProviderName()
  {
    return fProviderName;
  }
  
  public ExternalNamingAndDirectoryConfigurationData setProviderName(String value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fProviderName = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getProviderClass()
  {
    return fProviderClass;
  }
  
  public ExternalNamingAndDirectoryConfigurationData setProviderClass(String value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fProviderClass = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getConnectionUrl()
  {
    return fConnectionUrl;
  }
  
  public ExternalNamingAndDirectoryConfigurationData setConnectionUrl(String value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fConnectionUrl = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getAuthenticationKind()
  {
    return fAuthenticationKind;
  }
  
  public ExternalNamingAndDirectoryConfigurationData setAuthenticationKind(String value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fAuthenticationKind = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getUserName()
  {
    return fUserName;
  }
  
  public ExternalNamingAndDirectoryConfigurationData setUserName(String value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fUserName = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getUserPassword()
  {
    return fUserPassword;
  }
  
  /**
   * The password is held as a plain String and takes part in equals and hashCode like the other
   * fields.
   */
  public ExternalNamingAndDirectoryConfigurationData setUserPassword(String value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fUserPassword = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public int getFlags()
  {
    return fFlags;
  }
  
  public ExternalNamingAndDirectoryConfigurationData setFlags(int value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fFlags = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getDefaultContext()
  {
    return fDefaultContext;
  }
  
  public ExternalNamingAndDirectoryConfigurationData setDefaultContext(String value)
  {
    try
    {
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fDefaultContext = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  /**
   * Unboxes the superclass key; if getKey() returns null, the cast still passes but longValue()
   * throws NullPointerException.
   */
  public long getExternalNamingAndDirectoryId()
  {
    return ((Long)getKey()).longValue();
  }
  
  /**
   * Same unboxing as above, applied to the parent key.
   */
  public long getApplicationId()
  {
    return ((Long)getParentKey()).longValue();
  }
  
  /**
   * Replaces eight of the nine fields in one copy and leaves fUserFriendlyName unchanged. The
   * parameter order differs from the constructor: authenticationKind comes before connectionUrl,
   * and flags follows defaultContext. Because most parameters are Strings, a swapped positional
   * argument still compiles.
   */
  public ExternalNamingAndDirectoryConfigurationData set(
    String providerName,
    String providerClass,
    String authenticationKind,
    String connectionUrl,
    String defaultContext,
    int flags,
    String userName,
    String userPassword)
  {
    try
    {
      // A single clone serves all eight assignments, so the call yields one new object instead of
      // the chain of copies that eight separate setter calls would create.
      ExternalNamingAndDirectoryConfigurationData clone = (ExternalNamingAndDirectoryConfigurationData)(clone());
      clone.fProviderName = providerName;
      clone.fProviderClass = providerClass;
      clone.fAuthenticationKind = authenticationKind;
      clone.fConnectionUrl = connectionUrl;
      clone.fDefaultContext = defaultContext;
      clone.fFlags = flags;
      clone.fUserName = userName;
      clone.fUserPassword = userPassword;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  @Override
  public boolean equals(Object other)
  {
    // The same instance is equal to itself without building a comparison.
    if(this == other)
    {
      return true;
    }
    if(other instanceof ExternalNamingAndDirectoryConfigurationData)
    {
      ExternalNamingAndDirectoryConfigurationData that = (ExternalNamingAndDirectoryConfigurationData) other;
      // The superclass comparison is folded in first, then the nine fields. The field list must
      // match hashCode, so that objects that compare equal also hash alike.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(other))
        .append(this.fUserFriendlyName, that.fUserFriendlyName)
        .append(this.fProviderName, that.fProviderName)
        .append(this.fProviderClass, that.fProviderClass)
        .append(this.fConnectionUrl, that.fConnectionUrl)
        .append(this.fAuthenticationKind, that.fAuthenticationKind)
        .append(this.fUserName, that.fUserName)
        .append(this.fUserPassword, that.fUserPassword)
        .append(this.fFlags, that.fFlags)
        .append(this.fDefaultContext, that.fDefaultContext)
        .isEquals();
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public int hashCode()
  {
    // Combines the superclass hash with the same nine fields that equals compares; a field added
    // to only one of the two methods breaks hash-based collections.
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(this.fUserFriendlyName)
      .append(this.fProviderName)
      .append(this.fProviderClass)
      .append(this.fConnectionUrl)
      .append(this.fAuthenticationKind)
      .append(this.fUserName)
      .append(this.fUserPassword)
      .append(this.fFlags)
      .append(this.fDefaultContext)
      .toHashCode();
  }
  
  // rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // At each throw rethrow(...) call site the compiler infers T as RuntimeException, so a checked
    // exception can be thrown without a throws clause. The cast is unchecked and erased, so the
    // original throwable is thrown unchanged and the method never returns normally. The return
    // type lets callers write throw rethrow(e), which satisfies the compiler's flow analysis.
    throw (T) thrown;
  }
  
}
