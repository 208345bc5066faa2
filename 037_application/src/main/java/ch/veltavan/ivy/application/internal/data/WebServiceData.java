/*
 * Carries one web service row as a child of an application: the constructor hands the web service
 * id and the application id to PersistentChildObject as key and parent key, and stores the other
 * ten values in private fields. Those fields change only through the setXxx methods, which clone
 * the object and write the new value on the clone rather than on this. equals and hashCode feed
 * the superclass state and all ten fields, in the same order, into SqlEqualsBuilder and
 * SqlHashCodeBuilder.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public class WebServiceData extends PersistentChildObject
{
  private String fGenerationIdentifier;
  private String fName;
  private String fDescription;
  private String fTag;
  private String fWsdlUrl;
  private boolean fTransportSession;
  private int fSessionHandlingMode;
  private String fWebServiceFramework;
  private int fGenerationPropertiesVersion;
  private String fGenerationProperties;

  /**
   * webServiceId is a boxed Long while applicationId is a primitive long, so only the own key can
   * be passed as null; both go to the superclass, and getWebServiceId and getApplicationId read
   * them back through getKey and getParentKey.
   */
  public WebServiceData(Long webServiceId, long applicationId, String generationIdentifier,
          String name, String description, String tag, String wsdlUrl, boolean transportSession,
          int sessionHandlingMode, String webServiceFramework, int generationPropertiesVersion,
          String generationProperties)
  {
    super(webServiceId, applicationId);
    fGenerationIdentifier = generationIdentifier;
    fName = name;
    fDescription = description;
    fTag = tag;
    fWsdlUrl = wsdlUrl;
    fTransportSession = transportSession;
    fSessionHandlingMode = sessionHandlingMode;
    fWebServiceFramework = webServiceFramework;
    fGenerationPropertiesVersion = generationPropertiesVersion;
    fGenerationProperties = generationProperties;
  }

  public String getGenerationIdentifier()
  {
    return fGenerationIdentifier;
  }

  @SneakyThrows
  public WebServiceData setGenerationIdentifier(String generationIdentifier)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fGenerationIdentifier = generationIdentifier;
    return data;
  }

  public String getName()
  {
    return fName;
  }

  @SneakyThrows
  public WebServiceData setName(String name)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fName = name;
    return data;
  }

  public String getDescription()
  {
    return fDescription;
  }

  @SneakyThrows
  public WebServiceData setDescription(String description)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fDescription = description;
    return data;
  }

  public String getTag()
  {
    return fTag;
  }

  @SneakyThrows
  public WebServiceData setTag(String tag)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fTag = tag;
    return data;
  }

  public String getWsdlUrl()
  {
    return fWsdlUrl;
  }

  @SneakyThrows
  public WebServiceData setWsdlUrl(String wsdlUrl)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fWsdlUrl = wsdlUrl;
    return data;
  }

  public boolean getTransportSession()
  {
    return fTransportSession;
  }

  @SneakyThrows
  public WebServiceData setTransportSession(boolean transportSession)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fTransportSession = transportSession;
    return data;
  }

  public int getSessionHandlingMode()
  {
    return fSessionHandlingMode;
  }

  @SneakyThrows
  public WebServiceData setSessionHandlingMode(int sessionHandlingMode)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fSessionHandlingMode = sessionHandlingMode;
    return data;
  }

  public String getWebServiceFramework()
  {
    return fWebServiceFramework;
  }

  @SneakyThrows
  public WebServiceData setWebServiceFramework(String webServiceFramework)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fWebServiceFramework = webServiceFramework;
    return data;
  }

  public int getGenerationPropertiesVersion()
  {
    return fGenerationPropertiesVersion;
  }

  @SneakyThrows
  public WebServiceData setGenerationPropertiesVersion(int generationPropertiesVersion)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fGenerationPropertiesVersion = generationPropertiesVersion;
    return data;
  }

  public String getGenerationProperties()
  {
    return fGenerationProperties;
  }

  @SneakyThrows
  public WebServiceData setGenerationProperties(String generationProperties)
  {
    WebServiceData data = (WebServiceData) clone();
    data.fGenerationProperties = generationProperties;
    return data;
  }

  /**
   * Casts the superclass key to Long and unboxes it: a null key makes longValue() throw
   * NullPointerException, and a key of another type fails the cast with ClassCastException.
   */
  public long getWebServiceId()
  {
    return ((Long) getKey ()).longValue();
  }

  public long getApplicationId()
  {
    return ((Long) getParentKey ()).longValue();
  }

  /**
   * Returns true at once on identity. Otherwise the other object must pass instanceof
   * WebServiceData, which a subclass also does, and is then compared on superclass equality plus
   * each field. Any other type yields false.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof WebServiceData)
    {
      WebServiceData other = (WebServiceData) obj;
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(fGenerationIdentifier, other.fGenerationIdentifier)
        .append(fName, other.fName)
        .append(fDescription, other.fDescription)
        .append(fTag, other.fTag)
        .append(fWsdlUrl, other.fWsdlUrl)
        .append(fTransportSession, other.fTransportSession)
        .append(fSessionHandlingMode, other.fSessionHandlingMode)
        .append(fWebServiceFramework, other.fWebServiceFramework)
        .append(fGenerationPropertiesVersion, other.fGenerationPropertiesVersion)
        .append(fGenerationProperties, other.fGenerationProperties)
      .isEquals();
    }
    return false;
  }

  /**
   * Hashes the same superclass state and the same ten fields that equals compares, so objects that
   * are equal under equals get the same hash. A field added to one of the two methods must be
   * added to the other.
   */
  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(fGenerationIdentifier)
      .append(fName)
      .append(fDescription)
      .append(fTag)
      .append(fWsdlUrl)
      .append(fTransportSession)
      .append(fSessionHandlingMode)
      .append(fWebServiceFramework)
      .append(fGenerationPropertiesVersion)
      .append(fGenerationProperties)
    .toHashCode();
  }
}
