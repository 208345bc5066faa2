/*
 * Records one note on a task: its text, the author's id and the creation time. It is a child
 * record keyed to the task id, with cache annotations naming TaskData. The three fields are set in
 * the constructor and replaced only through setters that change a clone() and return it. A caller
 * editing a note must therefore keep the returned object. equals and hashCode use the base state
 * and all three fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskNoteData extends PersistentChildObject {

  private String content;
  private String authorId;
  /**
   * Stored as the caller's Date instance, so later mutation of that Date shows through
   * getCreatedAt and in equals and hashCode.
   */
  private Date createdAt;

  public TaskNoteData(
      Long taskNoteId,
      long taskId,
      String content,
      String authorId,
      Date createdAt) {
    super(taskNoteId, taskId);
    this.content = content;
    this.authorId = authorId;
    this.createdAt = createdAt;
  }

  public String getContent() {
    return content;
  }

  public TaskNoteData setContent(String content) {
    var data = (TaskNoteData) clone();
    data.content = content;
    return data;
  }

  public String getAuthorId() {
    return authorId;
  }

  public TaskNoteData setAuthorId(String authorId) {
    var data = (TaskNoteData) clone();
    data.authorId = authorId;
    return data;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public TaskNoteData setCreatedAt(Date createdAt) {
    var data = (TaskNoteData) clone();
    data.createdAt = createdAt;
    return data;
  }

  public long getTaskNoteId() {
    // If getKey() returns null, the unboxing throws NullPointerException here.
    return (Long) getKey();
  }

  public long getTaskId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskNoteData) {
      TaskNoteData other = (TaskNoteData) obj;
      return super.equals(other)
          && Objects.equals(content, other.content)
          && Objects.equals(authorId, other.authorId)
          && Objects.equals(createdAt, other.createdAt);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        content,
        authorId,
        createdAt);
  }

}
