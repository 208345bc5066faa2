/*
 * Holds an environment row: a name, a description and an optional business calendar id, keyed by
 * its own id under an application id as parent key. Each setter clones the object and changes one
 * field on the copy, leaving the receiver untouched. The calendar field carries an annotation that
 * points to the nested checker, which decides whether a given foreign key matches this object's
 * calendar id.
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
public class EnvironmentData extends PersistentChildObject
{
  private String fName;
  private String fDescription;
  /**
   * This annotation sets isCascading = false, while the references in
   * ExternalDatabaseConfigurationData leave that attribute unset. The field is a nullable Long, so
   * an environment can exist without a calendar.
   */
  @OnDeleteForeignInvalidateThisCache(value = "BusinessCalendarData", isCascading = false, referenceChecker = BusinessCalendarIdReferenceChecker.class)
  private Long fBusinessCalendarId;

  private static class BusinessCalendarIdReferenceChecker implements IReferenceChecker<EnvironmentData>
  {
    @Override
    public boolean isReferencedObject(EnvironmentData object, Object keyOfForeignEntity)
    {
      // equals is called on the foreign key, not on the field, so a null fBusinessCalendarId just
      // yields false. The key must be a Long of the same value: 7L matches 7L, but an Integer 7
      // does not.
      return keyOfForeignEntity.equals(object.fBusinessCalendarId);
    }
  }

  public EnvironmentData(Long environmentId, long applicationId, String name, String description, Long businessCalendarId)
  {
    super(environmentId, applicationId);
    fName = name;
    fDescription = description;
    fBusinessCalendarId = businessCalendarId;
  }

  public String getName()
  {
    return fName;
  }

  @SneakyThrows
  public EnvironmentData setName(String name)
  {
    EnvironmentData clone = (EnvironmentData)this.clone();
    clone.fName = name;
    return clone;
  }

  public String getDescription()
  {
    return fDescription;
  }

  @SneakyThrows
  public EnvironmentData setDescription(String description)
  {
    EnvironmentData clone = (EnvironmentData)this.clone();
    clone.fDescription = description;
    return clone;
  }

  public Long getBusinessCalendarId()
  {
    return fBusinessCalendarId;
  }

  @SneakyThrows
  public EnvironmentData setBusinessCalendarId(Long businessCalendarId)
  {
    EnvironmentData clone = (EnvironmentData)this.clone();
    clone.fBusinessCalendarId = businessCalendarId;
    return clone;
  }

  public long getEnvironmentId()
  {
    // Unboxing the key cast to Long throws NullPointerException if getKey returns null.
    // getBusinessCalendarId, in contrast, returns the boxed Long, so a null calendar id stays
    // visible to callers.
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
    if (obj instanceof EnvironmentData)
    {
      EnvironmentData other = (EnvironmentData)obj;
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(this.fName, other.fName).append(this.fDescription, other.fDescription).append(this.fBusinessCalendarId, other.fBusinessCalendarId).isEquals();
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(this.fName).append(this.fDescription).append(this.fBusinessCalendarId).toHashCode();
  }
}
