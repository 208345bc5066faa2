/*
 * Holds one name/value property row, keyed by its own id, with an application id as parent key;
 * both ids go to the PersistentChildObject constructor. Its setters never change the receiver.
 * Each one clones the object and changes one field on the copy, so the original keeps its values
 * and the caller works with the returned object. Equality and hash combine the superclass result
 * with the name and value.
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
public class ApplicationPropertyData extends PersistentChildObject
{
  private String fPropertyName;
  private String fPropertyValue;

  public ApplicationPropertyData(Long applicationPropertyId, long applicationId, String propertyName, String propertyValue)
  {
    super(applicationPropertyId, applicationId);
    fPropertyName = propertyName;
    fPropertyValue = propertyValue;
  }

  public String getPropertyName()
  {
    return fPropertyName;
  }

  @SneakyThrows
  public ApplicationPropertyData setPropertyName(String propertyName)
  {
    ApplicationPropertyData clone = (ApplicationPropertyData)this.clone();
    clone.fPropertyName = propertyName;
    return clone;
  }

  public String getPropertyValue()
  {
    return fPropertyValue;
  }

  @SneakyThrows
  public ApplicationPropertyData setPropertyValue(String propertyValue)
  {
    ApplicationPropertyData clone = (ApplicationPropertyData)this.clone();
    clone.fPropertyValue = propertyValue;
    return clone;
  }

  /**
   * The key is cast to Long and unboxed to long, so a null key from getKey throws
   * NullPointerException here.
   */
  public long getApplicationPropertyId()
  {
    return (Long)getKey();
  }

  public long getApplicationId()
  {
    return (Long)getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof ApplicationPropertyData)
    {
      ApplicationPropertyData other = (ApplicationPropertyData)obj;
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(this.fPropertyName, other.fPropertyName).append(this.fPropertyValue, other.fPropertyValue).isEquals();
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(this.fPropertyName).append(this.fPropertyValue).toHashCode();
  }
}
