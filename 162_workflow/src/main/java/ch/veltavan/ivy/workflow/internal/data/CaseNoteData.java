/*
 * Holds one note on a case, with content, author id and creation time, as a child row whose parent
 * key getCaseId reads back. Setters clone the object, assign one field on the clone and return it,
 * so the receiver stays unchanged. Cache annotations name CaseData as the parent entity. equals
 * and hashCode compare the base class state plus all three fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class CaseNoteData extends PersistentChildObject {

  //attributes
  private String content;
  private String authorId;
  private Date createdAt;

  /**
   * caseNoteId and caseId go to the base constructor, and the other arguments are stored without
   * checks.
   */
  public CaseNoteData(Long caseNoteId, long caseId, String content, String authorId, Date createdAt) {
    super(caseNoteId, caseId);
    this.content = content;
    this.authorId = authorId;
    this.createdAt = createdAt;
  }

  public String getContent() {
    return this.content;
  }

  /**
   * The caller must use the returned clone. Failures from clone() are rethrown unwrapped through
   * rethrow.
   */
  public CaseNoteData setContent(String content) {
    try {
      CaseNoteData data = (CaseNoteData) clone();
      data.content = content;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public String getAuthorId() {
    return this.authorId;
  }

  public CaseNoteData setAuthorId(String authorId) {
    try {
      CaseNoteData data = (CaseNoteData) clone();
      data.authorId = authorId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Returns the stored Date object itself. Mutating it changes this note's equals and hashCode.
   */
  public Date getCreatedAt() {
    return this.createdAt;
  }

  public CaseNoteData setCreatedAt(Date createdAt) {
    try {
      CaseNoteData data = (CaseNoteData) clone();
      data.createdAt = createdAt;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public long getCaseNoteId() {
    return (Long) this.getKey();
  }

  /**
   * Unboxing the parent key throws NullPointerException when the key is null and
   * ClassCastException when it is not a Long.
   */
  public long getCaseId() {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj instanceof CaseNoteData) {
      CaseNoteData other = (CaseNoteData)obj;
      return super.equals(other) &&
      Objects.equals(this.content, other.content) &&
      Objects.equals(this.authorId, other.authorId) &&
      Objects.equals(this.createdAt, other.createdAt);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the same values as equals, so notes that are equal by equals get equal hashes.
    return Objects.hash(super.hashCode(), this.content, this.authorId, this.createdAt);
  }

  // rethrows the given throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Because of erasure the cast never fails, and the throwable leaves the method as it came in.
    throw (T) thrown;
  }

}
