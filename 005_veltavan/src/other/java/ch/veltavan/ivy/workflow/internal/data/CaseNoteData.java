/*
 * Holds one note on a case, with content, author id and creation time, as a child object whose
 * parent key is the case id. Setters return a modified clone rather than changing the receiver.
 * equals and hashCode use the superclass state plus all three fields. The class annotation names
 * CaseData as the parent type.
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
public final class CaseNoteData extends PersistentChildObject
{
  private String content;
  private String authorId;
  private Date createdAt;

  public CaseNoteData(Long caseNoteId, long caseId, String content, String authorId, Date createdAt)
  {
    super(caseNoteId, caseId);
    this.content = content;
    this.authorId = authorId;
    this.createdAt = createdAt;
  }

  public String getContent()
  {
    return this.content;
  }

  /**
   * Callers must keep the returned copy, because this instance's content is not the one written.
   */
  public CaseNoteData setContent(String content)
  {
    CaseNoteData newValue = (CaseNoteData) clone();
    newValue.content = content;
    return newValue;
  }

  public String getAuthorId()
  {
    return this.authorId;
  }

  public CaseNoteData setAuthorId(String authorId)
  {
    CaseNoteData newValue = (CaseNoteData) clone();
    newValue.authorId = authorId;
    return newValue;
  }

  public Date getCreatedAt()
  {
    return this.createdAt;
  }

  public CaseNoteData setCreatedAt(Date createdAt)
  {
    CaseNoteData newValue = (CaseNoteData) clone();
    newValue.createdAt = createdAt;
    return newValue;
  }

  public long getCaseNoteId()
  {
    // Unboxes the superclass key. A null key, which the Long constructor parameter allows, throws
    // NullPointerException here.
    return (Long) getKey();
  }

  public long getCaseId()
  {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof CaseNoteData)
    {
      CaseNoteData other = (CaseNoteData) obj;
      if (!super.equals(other) || !Objects.equals(this.content, other.content)
              || !Objects.equals(this.authorId, other.authorId) || !Objects.equals(this.createdAt, other.createdAt))
      {
        return false;
      }
      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, so notes that are equal by content, author, time and
    // superclass state hash alike.
    return Objects.hash(super.hashCode(), this.content, this.authorId, this.createdAt);
  }
}
