/*
 * Links a web service to an environment within an application and holds the authentication
 * settings for that pairing. Its own id and the application id go to PersistentChildObject as key
 * and parent key, while the web service id and the environment id are plain fields. Two nested
 * reference checkers, named in the annotations on those two fields, test whether an instance
 * points at a given foreign key. Setters copy the object via clone() and change the copy, and
 * equals and hashCode cover the superclass state and all seven fields.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public class WebServiceEnvironmentData extends PersistentChildObject
{
  @OnDeleteForeignInvalidateThisCache(value = "WebServiceData",
      referenceChecker = WebServiceIdReferenceChecker.class)
  private long fWebServiceId;
  /**
   * Unlike fWebServiceId, this id is a boxed Long, so it may hold null; getEnvironmentId and
   * setEnvironmentId pass null through unchanged.
   */
  @OnDeleteForeignInvalidateThisCache(value = "EnvironmentData",
      referenceChecker = EnvironmentIdReferenceChecker.class)
  private Long fEnvironmentId;
  private String fAuthenticationType;
  private String fUserName;
  private String fPassword;
  private String fAuthenticationHost;
  private String fAuthenticationDomain;

  /**
   * Calls equals on the foreign key with the boxed environment id. When fEnvironmentId is null, no
   * non-null key matches, so this checker never reports such an instance as referencing an
   * environment. The key itself must be non-null.
   */
  @SuppressWarnings("serial")
  private static class EnvironmentIdReferenceChecker implements IReferenceChecker<WebServiceEnvironmentData>
  {
    @Override
    public boolean isReferencedObject(WebServiceEnvironmentData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fEnvironmentId);
    }
  }

  /**
   * Runs the same test for the web service id, which is autoboxed to Long first. A key of
   * Long.valueOf(3) matches an fWebServiceId of 3, while a key of another numeric type, such as
   * Integer, never does.
   */
  @SuppressWarnings("serial")
  private static class WebServiceIdReferenceChecker implements IReferenceChecker<WebServiceEnvironmentData>
  {
    @Override
    public boolean isReferencedObject(WebServiceEnvironmentData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fWebServiceId);
    }
  }

  /**
   * Argument order matters here. applicationId and webServiceId are both long, and
   * authenticationType through authenticationDomain are five Strings, so swapped arguments compile
   * without error.
   */
  public WebServiceEnvironmentData(Long webServiceEnvironmentId, long applicationId,
          long webServiceId, Long environmentId, String authenticationType, String userName,
          String password, String authenticationHost, String authenticationDomain)
  {
    super(webServiceEnvironmentId, applicationId);
    fWebServiceId = webServiceId;
    fEnvironmentId = environmentId;
    fAuthenticationType = authenticationType;
    fUserName = userName;
    fPassword = password;
    fAuthenticationHost = authenticationHost;
    fAuthenticationDomain = authenticationDomain;
  }

  public long getWebServiceId()
  {
    return fWebServiceId;
  }

  @SneakyThrows
  public WebServiceEnvironmentData setWebServiceId(long webServiceId)
  {
    WebServiceEnvironmentData data = (WebServiceEnvironmentData) clone();
    data.fWebServiceId = webServiceId;
    return data;
  }

  public Long getEnvironmentId()
  {
    return fEnvironmentId;
  }

  /**
   * Accepts null and stores it on the returned copy.
   */
  @SneakyThrows
  public WebServiceEnvironmentData setEnvironmentId(Long environmentId)
  {
    WebServiceEnvironmentData data = (WebServiceEnvironmentData) clone();
    data.fEnvironmentId = environmentId;
    return data;
  }

  public String getAuthenticationType()
  {
    return fAuthenticationType;
  }

  @SneakyThrows
  public WebServiceEnvironmentData setAuthenticationType(String authenticationType)
  {
    WebServiceEnvironmentData data = (WebServiceEnvironmentData) clone();
    data.fAuthenticationType = authenticationType;
    return data;
  }

  public String getUserName()
  {
    return fUserName;
  }

  @SneakyThrows
  public WebServiceEnvironmentData setUserName(String userName)
  {
    WebServiceEnvironmentData data = (WebServiceEnvironmentData) clone();
    data.fUserName = userName;
    return data;
  }

  public String getPassword()
  {
    return fPassword;
  }

  @SneakyThrows
  public WebServiceEnvironmentData setPassword(String password)
  {
    WebServiceEnvironmentData data = (WebServiceEnvironmentData) clone();
    data.fPassword = password;
    return data;
  }

  public String getAuthenticationHost()
  {
    return fAuthenticationHost;
  }

  @SneakyThrows
  public WebServiceEnvironmentData setAuthenticationHost(String authenticationHost)
  {
    WebServiceEnvironmentData data = (WebServiceEnvironmentData) clone();
    data.fAuthenticationHost = authenticationHost;
    return data;
  }

  public String getAuthenticationDomain()
  {
    return fAuthenticationDomain;
  }

  @SneakyThrows
  public WebServiceEnvironmentData setAuthenticationDomain(String authenticationDomain)
  {
    WebServiceEnvironmentData data = (WebServiceEnvironmentData) clone();
    data.fAuthenticationDomain = authenticationDomain;
    return data;
  }

  /**
   * Unboxes the superclass key, so a null key makes longValue() throw NullPointerException.
   * getApplicationId behaves the same for the parent key.
   */
  public long getWebServiceEnvironmentId()
  {
    return ((Long) getKey ()).longValue();
  }

  public long getApplicationId()
  {
    return ((Long) getParentKey ()).longValue();
  }

  /**
   * Compares superclass state, both ids and all five authentication values, password included.
   * hashCode uses the same seven fields in the same order, so equal objects keep equal hashes.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof WebServiceEnvironmentData)
    {
      WebServiceEnvironmentData other = (WebServiceEnvironmentData) obj;
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(fWebServiceId, other.fWebServiceId)
        .append(fEnvironmentId, other.fEnvironmentId)
        .append(fAuthenticationType, other.fAuthenticationType)
        .append(fUserName, other.fUserName)
        .append(fPassword, other.fPassword)
        .append(fAuthenticationHost, other.fAuthenticationHost)
        .append(fAuthenticationDomain, other.fAuthenticationDomain)
      .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(fWebServiceId)
      .append(fEnvironmentId)
      .append(fAuthenticationType)
      .append(fUserName)
      .append(fPassword)
      .append(fAuthenticationHost)
      .append(fAuthenticationDomain)
    .toHashCode();
  }
}
