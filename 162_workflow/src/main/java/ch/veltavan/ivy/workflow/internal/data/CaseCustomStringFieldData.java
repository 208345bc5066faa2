/*
 * Holds one cached custom string field of a case: a name and a String value, keyed by its own id,
 * with the case id as parent key. Changes go through setters that return an altered clone and
 * leave the receiver unchanged. The class annotations tie the cache entry to the parent case.
 * Equality and hashing combine the inherited keys with name and value, and each is compared
 * null-safely.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

/**
 * Persistence object class for the CaseCustomStringField entity. This is for internal
 * usage only.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value = "CaseData")
public final class CaseCustomStringFieldData extends PersistentChildObject {
  private String name;
  private String value;

  /**
   * Creates a new CaseCustomStringFieldData.
   * @param caseCustomStringFieldId the ID of this entity
   * @param caseId the ID of the associated case
   * @param name the name of this field
   * @param value the value of this field
   */
  public CaseCustomStringFieldData(Long caseCustomStringFieldId, long caseId, String name, String value) {
    super(caseCustomStringFieldId, caseId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public CaseCustomStringFieldData setName(String name) {
    try {
      CaseCustomStringFieldData data = (CaseCustomStringFieldData) clone();
      data.name = name;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getValue() {
    return value;
  }

  public CaseCustomStringFieldData setValue(String value) {
    try {
      // Only the copy gets the value; a checked exception from clone() is rethrown undeclared by
      // sneakyThrow.
      CaseCustomStringFieldData data = (CaseCustomStringFieldData) clone();
      data.value = value;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public long getCaseCustomStringFieldId() {
    // Unboxing to long throws NullPointerException on a null key and ClassCastException on a
    // non-Long one.
    return (Long) getKey();
  }

  public long getCaseId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CaseCustomStringFieldData) {
      CaseCustomStringFieldData other = (CaseCustomStringFieldData) obj;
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

  /**
   * The erased cast to T lets any Throwable leave without a throws clause; callers write throw
   * only to satisfy flow analysis.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
