/*
 * Holds one name/value property that belongs to an external database configuration: its own id is
 * the key, and the configuration's id is the parent key. The class-level annotation names
 * ExternalDatabaseConfigurationData rather than ApplicationData, which matches that parent. Each
 * setter returns a clone with the single field changed. Equality and hashing add the name and
 * value to the superclass result.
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
@OnDeleteParentInvalidateThisCache("ExternalDatabaseConfigurationData")
public class ExternalDatabaseConfigurationPropertyData extends PersistentChildObject
{
  private String fPropertyName;
  private String fPropertyValue;

  public ExternalDatabaseConfigurationPropertyData(Long externalDatabasePropertyId, long externalDatabaseId, String propertyName, String propertyValue)
  {
    super(externalDatabasePropertyId, externalDatabaseId);
    fPropertyName = propertyName;
    fPropertyValue = propertyValue;
  }

  public String getPropertyName()
  {
    return fPropertyName;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationPropertyData setPropertyName(String propertyName)
  {
    ExternalDatabaseConfigurationPropertyData clone = (ExternalDatabaseConfigurationPropertyData)this.clone();
    clone.fPropertyName = propertyName;
    return clone;
  }

  public String getPropertyValue()
  {
    return fPropertyValue;
  }

  @SneakyThrows
  public ExternalDatabaseConfigurationPropertyData setPropertyValue(String propertyValue)
  {
    ExternalDatabaseConfigurationPropertyData clone = (ExternalDatabaseConfigurationPropertyData)this.clone();
    clone.fPropertyValue = propertyValue;
    return clone;
  }

  public long getExternalDatabasePropertyId()
  {
    return (Long)getKey();
  }

  /**
   * Casts getParentKey to Long and unboxes it, so a null parent key throws NullPointerException.
   */
  public long getExternalDatabaseId()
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
    if (obj instanceof ExternalDatabaseConfigurationPropertyData)
    {
      ExternalDatabaseConfigurationPropertyData other = (ExternalDatabaseConfigurationPropertyData)obj;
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
    // Name and value are appended in the same order as in equals, so equal objects hash alike.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(this.fPropertyName).append(this.fPropertyValue).toHashCode();
  }
}
