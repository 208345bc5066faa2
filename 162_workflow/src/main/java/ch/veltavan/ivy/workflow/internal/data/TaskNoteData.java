/*
 * Holds one text entry attached to a parent record, with an author id string and a creation time,
 * plus its own key and the parent key in the inherited base. Each setter returns a clone with one
 * field replaced, so even createdAt can be changed on a copy; nothing here sets it automatically.
 * Equality and hashing combine the inherited state with content, author id and creation time.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

/**
 * Entity class; setters return a modified copy and leave this instance unchanged.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskNoteData extends PersistentChildObject {

  private String content;
  private String authorId;
  private Date createdAt;

  /**
   * createdAt is taken as given; a null is stored and then compares equal only to another null.
   */
  public TaskNoteData(Long taskNoteId, long taskId, String content, String authorId, Date createdAt) {
    super(taskNoteId, taskId);
    this.content = content;
    this.authorId = authorId;
    this.createdAt = createdAt;
  }

  public String getContent() {
    return content;
  }

  public TaskNoteData setContent(String content) {
    try {
      TaskNoteData data = (TaskNoteData) this.clone();
      data.content = content;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getAuthorId() {
    return authorId;
  }

  public TaskNoteData setAuthorId(String authorId) {
    try {
      TaskNoteData data = (TaskNoteData) this.clone();
      data.authorId = authorId;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns the stored Date object itself, so mutating it changes this instance's equality and
   * hash.
   */
  public Date getCreatedAt() {
    return createdAt;
  }

  public TaskNoteData setCreatedAt(Date createdAt) {
    try {
      TaskNoteData data = (TaskNoteData) this.clone();
      data.createdAt = createdAt;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskNoteId() {
    return (Long) this.getKey();
  }

  public long getTaskId() {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskNoteData) {
      TaskNoteData other = (TaskNoteData) obj;
      // Date.equals compares millisecond values, so two separate Date objects for the same instant
      // match.
      return super.equals(other)
              && Objects.equals(this.content, other.content)
              && Objects.equals(this.authorId, other.authorId)
              && Objects.equals(this.createdAt, other.createdAt);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(),
            this.content,
            this.authorId,
            this.createdAt);
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so the original throwable propagates unchanged with no throws
    // clause at the call.
    throw (T) thrown;
  }
}
