/*
 * Holds one cached custom number field of a case: a name and a Number value, with its own id as
 * key and the case id as parent key from PersistentChildObject. Setters return an altered clone
 * and leave the receiver as it was, and the class annotations tie the cache entry to its parent
 * case. Equality adds name and value to the inherited comparison, so the Number class matters:
 * Integer 5 and Long 5 are not equal.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

/**
 * Persistence object class for the CaseCustomNumberField entity. This is for internal
 * usage only.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value = "CaseData")
public final class CaseCustomNumberFieldData extends PersistentChildObject {
  private String name;
  private Number value;

  /**
   * Creates a new CaseCustomNumberFieldData.
   * @param caseCustomNumberFieldId the ID of this entity
   * @param caseId the ID of the associated case
   * @param name the name of this field
   * @param value the value of this field
   */
  public CaseCustomNumberFieldData(Long caseCustomNumberFieldId, long caseId, String name, Number value) {
    super(caseCustomNumberFieldId, caseId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public CaseCustomNumberFieldData setName(String name) {
    try {
      // Only the clone changes; a checked exception from clone() passes through sneakyThrow
      // undeclared.
      CaseCustomNumberFieldData data = (CaseCustomNumberFieldData) clone();
      data.name = name;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Number getValue() {
    return value;
  }

  public CaseCustomNumberFieldData setValue(Number value) {
    try {
      CaseCustomNumberFieldData data = (CaseCustomNumberFieldData) clone();
      data.value = value;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public long getCaseCustomNumberFieldId() {
    // Unboxes the inherited key, so a null key throws NullPointerException and a non-Long key
    // throws ClassCastException.
    return (Long) getKey();
  }

  public long getCaseId() {
    // The same unboxing rule applies to the parent key, which holds the case id.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CaseCustomNumberFieldData) {
      CaseCustomNumberFieldData other = (CaseCustomNumberFieldData) obj;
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
