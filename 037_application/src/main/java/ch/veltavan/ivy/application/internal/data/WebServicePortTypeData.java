/*
 * Represents one port type of a web service as a child object, keyed by its own id under the web
 * service id, with the port type string as its only own field. setPortType returns a modified
 * clone, and equals and hashCode combine the superclass state with that string.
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
@OnDeleteParentInvalidateThisCache("WebServiceData")
public class WebServicePortTypeData extends PersistentChildObject
{
  private String fPortType;

  public WebServicePortTypeData(Long webServicePortTypeId, long webServiceId, String portType)
  {
    super(webServicePortTypeId, webServiceId);
    fPortType = portType;
  }

  public String getPortType()
  {
    return fPortType;
  }

  @SneakyThrows
  public WebServicePortTypeData setPortType(String portType)
  {
    WebServicePortTypeData data = (WebServicePortTypeData) clone();
    data.fPortType = portType;
    return data;
  }

  /**
   * Both id getters cast and unbox the superclass keys: a null key throws NullPointerException and
   * a non-Long key throws ClassCastException.
   */
  public long getWebServicePortTypeId()
  {
    return ((Long) getKey ()).longValue();
  }

  public long getWebServiceId()
  {
    return ((Long) getParentKey ()).longValue();
  }

  /**
   * Equality needs the same superclass state and an equal port type string.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof WebServicePortTypeData)
    {
      WebServicePortTypeData other = (WebServicePortTypeData) obj;
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(fPortType, other.fPortType)
      .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(fPortType)
    .toHashCode();
  }
}
