/*
 * Cached data of a business calendar that belongs to an application. Each setter clones the object
 * and returns a changed copy, leaving the original as it was. The cache annotations link
 * invalidation to the deletion of the owning ApplicationData and of a referenced
 * BusinessCalendarData. ParentCalendarIdReferenceChecker decides which cached entries refer to the
 * deleted key.
 */
package ch.veltavan.ivy.application.calendar.internal.data;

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
public class BusinessCalendarData extends PersistentChildObject
{
  /**
   * An entry counts as referencing the deleted calendar when the deleted key equals its parent
   * calendar id.
   */
  private static class ParentCalendarIdReferenceChecker implements IReferenceChecker<BusinessCalendarData>
  {
    @Override
    public boolean isReferencedObject(BusinessCalendarData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fParentCalendarId);
    }
  }

  @OnDeleteForeignInvalidateThisCache(value = "BusinessCalendarData", referenceChecker = ParentCalendarIdReferenceChecker.class)
  private Long fParentCalendarId;
  private String fName;
  private String fXmlConfiguration;

  public BusinessCalendarData(Long businessCalendarId, long applicationId, Long parentCalendarId, String name, String xmlConfiguration)
  {
    super(businessCalendarId, applicationId);
    fParentCalendarId = parentCalendarId;
    fName = name;
    fXmlConfiguration = xmlConfiguration;
  }

  public Long getParentCalendarId()
  {
    return fParentCalendarId;
  }

  @SneakyThrows
  public BusinessCalendarData setParentCalendarId(Long parentCalendarId)
  {
    // The setter works on a clone, so callers must keep the returned instance. SneakyThrows
    // rethrows CloneNotSupportedException without declaring it.
    BusinessCalendarData data = (BusinessCalendarData) clone();
    data.fParentCalendarId = parentCalendarId;
    return data;
  }

  public String getName()
  {
    return fName;
  }

  @SneakyThrows
  public BusinessCalendarData setName(String name)
  {
    BusinessCalendarData data = (BusinessCalendarData) clone();
    data.fName = name;
    return data;
  }

  public String getXmlConfiguration()
  {
    return fXmlConfiguration;
  }

  @SneakyThrows
  public BusinessCalendarData setXmlConfiguration(String xmlConfiguration)
  {
    BusinessCalendarData data = (BusinessCalendarData) clone();
    data.fXmlConfiguration = xmlConfiguration;
    return data;
  }

  public long getBusinessCalendarId()
  {
    // The superclass returns the key as an Object; if it is null, the cast and unboxing throw
    // NullPointerException.
    return (Long) getKey();
  }
  
  public long getApplicationId()
  {
    return (Long) getParentKey();
  }


  @Override
  public boolean equals(Object obj)
  {
    if (this==obj)
    {
      return true;
    }
    if (obj instanceof BusinessCalendarData)
    {
      BusinessCalendarData other = (BusinessCalendarData) obj;
      // Identity short-circuits first. After that, the superclass state and all three own fields
      // must match. hashCode combines the same fields, so equal objects get equal hashes.
      return new SqlEqualsBuilder()
              .appendSuper(super.equals(obj))
              .append(fParentCalendarId, other.fParentCalendarId)
              .append(fName, other.fName)
              .append(fXmlConfiguration, other.fXmlConfiguration)
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(fParentCalendarId)
            .append(fName)
            .append(fXmlConfiguration)
            .toHashCode();
  }

}
