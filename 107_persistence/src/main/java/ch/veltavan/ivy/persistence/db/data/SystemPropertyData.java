/*
 * Persistent object, cached under CacheAllAdvisor, whose key is a property name and whose payload
 * is a string value. Its value changes only through a modified copy.
 */
package ch.veltavan.ivy.persistence.db.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Cache(CacheAllAdvisor.class)
public final class SystemPropertyData extends PersistentObject
{
  private String propertyValue;

  public SystemPropertyData(String propertyName, String propertyValue)
  {
    super(propertyName);
    this.propertyValue = propertyValue;
  }
  
  public String getPropertyValue()
  {
    return propertyValue;
  }

  public SystemPropertyData setPropertyValue(String propertyValue)
  {
    // This instance is not modified; callers must keep the returned copy.
    final SystemPropertyData clone = (SystemPropertyData) clone();
    clone.propertyValue = propertyValue;
    return clone;
  }

  public String getPropertyName()
  {
    // The constructor passes the property name to the superclass as the key, so the key is cast
    // back to String.
    return (String) getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof SystemPropertyData)
    {
      SystemPropertyData other = (SystemPropertyData) obj;
      // Equal only when the superclass comparison holds and the values match; EqualsBuilder
      // compares null values without failing.
      return new EqualsBuilder().appendSuper(super.equals(obj)).append(propertyValue, other.propertyValue)
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().appendSuper(super.hashCode()).append(propertyValue).toHashCode();
  }

}
