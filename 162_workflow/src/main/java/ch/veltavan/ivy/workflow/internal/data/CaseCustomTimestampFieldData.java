/*
 * Holds one cached custom timestamp field of a case: a name and a Date value, with its own id as
 * key and the case id as parent key. Setters clone the object and set the new value on the copy,
 * so the receiver keeps its state. The class annotations bind the cache entry to its parent case.
 * Equality adds name and value to the inherited comparison; Date.equals compares millisecond
 * instants, so two Dates for the same instant are equal.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

/**
 * Persistence object class for the CaseCustomTimestampField entity. This is for internal
 * usage only.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value = "CaseData")
public final class CaseCustomTimestampFieldData extends PersistentChildObject {
  private String name;
  private Date value;

  /**
   * Creates a new CaseCustomTimestampFieldData.
   * @param caseCustomTimestampFieldId the ID of this entity
   * @param caseId the ID of the associated case
   * @param name the name of this field
   * @param value the value of this field
   */
  public CaseCustomTimestampFieldData(Long caseCustomTimestampFieldId, long caseId, String name, Date value) {
    super(caseCustomTimestampFieldId, caseId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public CaseCustomTimestampFieldData setName(String name) {
    try {
      // Only the clone is changed; a checked exception from clone() is rethrown by sneakyThrow
      // without a throws clause.
      CaseCustomTimestampFieldData data = (CaseCustomTimestampFieldData) clone();
      data.name = name;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getValue() {
    return value;
  }

  public CaseCustomTimestampFieldData setValue(Date value) {
    try {
      CaseCustomTimestampFieldData data = (CaseCustomTimestampFieldData) clone();
      data.value = value;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public long getCaseCustomTimestampFieldId() {
    // Unboxing the inherited key throws NullPointerException for null and ClassCastException for a
    // key that is not a Long.
    return (Long) getKey();
  }

  public long getCaseId() {
    // The parent key holds the case id and is unboxed under the same rule.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CaseCustomTimestampFieldData) {
      CaseCustomTimestampFieldData other = (CaseCustomTimestampFieldData) obj;
      if (!super.equals(other)) {
        return false;
      }
      if (!Objects.equals(name, other.name)) return false;
      if (!Objects.equals(value, other.value)) return false;
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = Objects.hash(super.hashCode(), name, value);
    return hash;
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
