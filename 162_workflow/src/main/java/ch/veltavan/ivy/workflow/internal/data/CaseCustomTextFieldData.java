/*
 * Holds one cached custom text field of a case: a name and a String value, with its own id as key
 * and the case id as parent key. Setters never touch the receiver; each returns a clone that
 * carries the new value. The class annotations link the cache entry to its parent case. Equality
 * and hashing extend the inherited key comparison with name and value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

/**
 * Persistence object class for the CaseCustomTextField entity. This is for internal usage
 * only.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value = "CaseData")
public final class CaseCustomTextFieldData extends PersistentChildObject {
  private String name;
  private String value;

  /**
   * Creates a new CaseCustomTextFieldData.
   * @param caseCustomTextFieldId the ID of this entity
   * @param caseId the ID of the associated case
   * @param name the name of this field
   * @param value the value of this field
   */
  public CaseCustomTextFieldData(Long caseCustomTextFieldId, long caseId, String name, String value) {
    super(caseCustomTextFieldId, caseId);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public CaseCustomTextFieldData setName(String name) {
    try {
      // The value is written to the clone only; a checked exception from clone() is rethrown by
      // sneakyThrow without being declared.
      CaseCustomTextFieldData data = (CaseCustomTextFieldData) clone();
      data.name = name;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getValue() {
    return value;
  }

  public CaseCustomTextFieldData setValue(String value) {
    try {
      CaseCustomTextFieldData data = (CaseCustomTextFieldData) clone();
      data.value = value;
      return data;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public long getCaseCustomTextFieldId() {
    // Casting and unboxing the key fail with NullPointerException when it is null and with
    // ClassCastException when it is not a Long.
    return (Long) getKey();
  }

  public long getCaseId() {
    // The parent key carries the case id and follows the same unboxing rule.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CaseCustomTextFieldData) {
      CaseCustomTextFieldData other = (CaseCustomTextFieldData) obj;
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
    // Objects.hash accepts a null name or value, so a field with no value still hashes.
    int hash = Objects.hash(super.hashCode(), name, value);
    return hash;
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
