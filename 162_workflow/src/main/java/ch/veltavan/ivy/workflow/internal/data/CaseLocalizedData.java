/*
 * Holds one language's name and description for a case, as a child row whose parent key getCaseId
 * reads back. Setters clone the object, change one field on the clone and return it, leaving the
 * receiver as it was. Cache annotations name CaseData as the parent entity. equals and hashCode
 * compare the base class state plus languageId, name and description.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class CaseLocalizedData extends PersistentChildObject {

  //attributes
  private long languageId;
  private String name;
  private String description;

  /**
   * caseLocalizedId and caseId go to the base constructor, and the rest is stored unchecked.
   */
  public CaseLocalizedData(Long caseLocalizedId, long caseId, long languageId, String name, String description) {
    super(caseLocalizedId, caseId);
    this.languageId = languageId;
    this.name = name;
    this.description = description;
  }

  public long getLanguageId() {
    return this.languageId;
  }

  /**
   * Like every setter here, this returns a modified clone. Failures from clone() pass through
   * rethrow unwrapped.
   */
  public CaseLocalizedData setLanguageId(long languageId) {
    try {
      CaseLocalizedData data = (CaseLocalizedData) clone();
      data.languageId = languageId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public String getName() {
    return this.name;
  }

  public CaseLocalizedData setName(String name) {
    try {
      CaseLocalizedData data = (CaseLocalizedData) clone();
      data.name = name;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public String getDescription() {
    return this.description;
  }

  public CaseLocalizedData setDescription(String description) {
    try {
      CaseLocalizedData data = (CaseLocalizedData) clone();
      data.description = description;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public long getCaseLocalizedId() {
    return (Long) this.getKey();
  }

  /**
   * Unboxes the parent key: a null key throws NullPointerException, and a non-Long key throws
   * ClassCastException.
   */
  public long getCaseId() {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj instanceof CaseLocalizedData) {
      CaseLocalizedData other = (CaseLocalizedData)obj;
      // For example, two entries that differ only in languageId, say 1 and 2, are unequal.
      return super.equals(other) &&
      Objects.equals(this.languageId, other.languageId) &&
      Objects.equals(this.name, other.name) &&
      Objects.equals(this.description, other.description);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), this.languageId, this.name, this.description);
  }

  // rethrows the given throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so checked throwables leave unchanged. Callers use the return type
    // only to write throw.
    throw (T) thrown;
  }

}
