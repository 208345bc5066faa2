/*
 * Holds one cached record that links a business data key (the inherited String key) to an object
 * type and a case id. Values change only through setters that clone the object and alter the copy.
 * A nested checker compares foreign keys against businessCaseId so that the annotation on that
 * field can find entries tied to a case. Equality and hashing add both fields to the inherited
 * comparison.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Objects;

/**
 * Persistence object class for the BusinessCaseData entity. This is for internal usage only.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class BusinessCaseDataData extends PersistentObject {
  private String objectType;

  @OnDeleteForeignInvalidateThisCache(value = "CaseData", referenceChecker = BusinessCaseIdReferenceChecker.class)
  private long businessCaseId;

  private static class BusinessCaseIdReferenceChecker implements IReferenceChecker<BusinessCaseDataData> {
    @Override
    public boolean isReferencedObject(BusinessCaseDataData object, Object keyOfForeignEntity) {
      // businessCaseId is boxed to Long here, so a Long key of 42 matches a businessCaseId of 42,
      // but an Integer 42 does not.
      return keyOfForeignEntity.equals(object.businessCaseId);
    }
  }

  /**
   * Creates a new BusinessCaseDataData.
   * @param businessDataId business data id
   * @param objectType the object type
   * @param businessCaseId the corresponding case id
   */
  public BusinessCaseDataData(String businessDataId, String objectType, long businessCaseId) {
    super(businessDataId);
    this.objectType = objectType;
    this.businessCaseId = businessCaseId;
  }

  public String getObjectType() {
    return objectType;
  }

  public BusinessCaseDataData setObjectType(String objectType) {
    try {
      // The new value is set on the clone, not on this; any failure from clone() is rethrown
      // unchanged through sneakyThrow.
      BusinessCaseDataData data = (BusinessCaseDataData) clone();
      data.objectType = objectType;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public long getBusinessCaseId() {
    return businessCaseId;
  }

  public BusinessCaseDataData setBusinessCaseId(long businessCaseId) {
    try {
      BusinessCaseDataData data = (BusinessCaseDataData) clone();
      data.businessCaseId = businessCaseId;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessDataId() {
    // The inherited key is expected to be a String; any other type raises a ClassCastException.
    return (String) getKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof BusinessCaseDataData) {
      BusinessCaseDataData other = (BusinessCaseDataData) obj;
      if (!super.equals(other)) {
        return false;
      }
      if (!Objects.equals(objectType, other.objectType)) return false;
      if (!Objects.equals(businessCaseId, other.businessCaseId)) return false;
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = Objects.hash(super.hashCode(), objectType, businessCaseId);
    return hash;
  }

  /**
   * The cast to the inferred unchecked T is erased, so any Throwable, checked or not, leaves
   * without a throws clause; the return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
