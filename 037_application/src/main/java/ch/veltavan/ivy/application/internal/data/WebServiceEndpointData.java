/*
 * Describes one endpoint of a web service environment. The endpoint id and the environment id
 * become key and parent key of PersistentChildObject, while the port type id, the call order
 * position and the address are held here. Setters return a modified clone, and equals and hashCode
 * cover the superclass state plus these three fields. The nested reference checker, named in the
 * annotation on fWebServicePortTypeId, decides whether an endpoint refers to a given port type
 * key.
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
@OnDeleteParentInvalidateThisCache("WebServiceEnvironmentData")
public class WebServiceEndpointData extends PersistentChildObject
{
  @OnDeleteForeignInvalidateThisCache(
      value = "WebServicePortTypeData",
      referenceChecker = WebServicePortTypeIdReferenceChecker.class)
  private long fWebServicePortTypeId;
  private int fCallOrderPosition;
  private String fEndpointAddress;

  /**
   * Calls equals on the foreign key with the autoboxed port type id, so the key must be non-null
   * and a Long to match. Long.valueOf(7) matches an id of 7, while Integer.valueOf(7) does not.
   */
  @SuppressWarnings("serial")
  private static class WebServicePortTypeIdReferenceChecker implements IReferenceChecker<WebServiceEndpointData>
  {
    @Override
    public boolean isReferencedObject(WebServiceEndpointData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fWebServicePortTypeId);
    }
  }

  public WebServiceEndpointData(Long webServiceEndpointId, long webServiceEnvironmentId,
          long webServicePortTypeId, int callOrderPosition, String endpointAddress)
  {
    super(webServiceEndpointId, webServiceEnvironmentId);
    fWebServicePortTypeId = webServicePortTypeId;
    fCallOrderPosition = callOrderPosition;
    fEndpointAddress = endpointAddress;
  }

  public long getWebServicePortTypeId()
  {
    return fWebServicePortTypeId;
  }

  @SneakyThrows
  public WebServiceEndpointData setWebServicePortTypeId(long webServicePortTypeId)
  {
    WebServiceEndpointData data = (WebServiceEndpointData) clone();
    data.fWebServicePortTypeId = webServicePortTypeId;
    return data;
  }

  public int getCallOrderPosition()
  {
    return fCallOrderPosition;
  }

  /**
   * Replaces only the position on the clone. No range check and no check for duplicate positions
   * among endpoints happens here.
   */
  @SneakyThrows
  public WebServiceEndpointData setCallOrderPosition(int callOrderPosition)
  {
    WebServiceEndpointData data = (WebServiceEndpointData) clone();
    data.fCallOrderPosition = callOrderPosition;
    return data;
  }

  public String getEndpointAddress()
  {
    return fEndpointAddress;
  }

  @SneakyThrows
  public WebServiceEndpointData setEndpointAddress(String endpointAddress)
  {
    WebServiceEndpointData data = (WebServiceEndpointData) clone();
    data.fEndpointAddress = endpointAddress;
    return data;
  }

  public long getWebServiceEndpointId()
  {
    return ((Long) getKey ()).longValue();
  }

  public long getWebServiceEnvironmentId()
  {
    return ((Long) getParentKey ()).longValue();
  }

  /**
   * Checks identity first, then superclass equality plus the port type id, position and address.
   * hashCode appends the same values in the same order.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof WebServiceEndpointData)
    {
      WebServiceEndpointData other = (WebServiceEndpointData) obj;
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(fWebServicePortTypeId, other.fWebServicePortTypeId)
        .append(fCallOrderPosition, other.fCallOrderPosition)
        .append(fEndpointAddress, other.fEndpointAddress)
      .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(fWebServicePortTypeId)
      .append(fCallOrderPosition)
      .append(fEndpointAddress)
    .toHashCode();
  }
}
