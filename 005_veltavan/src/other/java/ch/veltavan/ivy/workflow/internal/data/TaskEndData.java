/*
 * Holds one persisted value, a nullable join path id, for a child record whose parent key is a
 * task element id. The cache annotations name TaskElementData as the parent. Setters never write
 * to the receiver; each one returns the clone() result with the field changed. Equality and hash
 * combine the base class's state with the join path id.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskElementData")
public final class TaskEndData extends PersistentChildObject {

  /**
   * Null is a legal value here, and equals treats two null join path ids as equal.
   */
  private Integer joinPathId;

  public TaskEndData(Long taskEndId, long taskElementId, Integer joinPathId) {
    super(taskEndId, taskElementId);
    this.joinPathId = joinPathId;
  }

  public Integer getJoinPathId() {
    return joinPathId;
  }

  public TaskEndData setJoinPathId(Integer joinPathId) {
    var data = (TaskEndData) clone();
    data.joinPathId = joinPathId;
    return data;
  }

  public long getTaskEndId() {
    // Unboxes the base key. It throws NullPointerException if getKey() returns null, and
    // ClassCastException if the key is not a Long.
    return (Long) getKey();
  }

  public long getTaskElementId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskEndData) {
      TaskEndData other = (TaskEndData) obj;
      return super.equals(other)
          && Objects.equals(joinPathId, other.joinPathId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        joinPathId);
  }

}
