/*
 * Records one end entry under a parent element record, carrying only an optional join path number
 * besides the keys kept by the inherited base. setJoinPathId returns a changed clone, and equality
 * and hashing add joinPathId to the inherited state.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

/**
 * Entity class; setters return a modified copy and leave this instance unchanged.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskElementData")
public final class TaskEndData extends PersistentChildObject {

  /**
   * Integer rather than int, so null is a valid stored value; getJoinPathId can return null, and a
   * caller unboxing it to int would get NullPointerException.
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
    try {
      TaskEndData data = (TaskEndData) this.clone();
      data.joinPathId = joinPathId;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskEndId() {
    return (Long) this.getKey();
  }

  public long getTaskElementId() {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskEndData) {
      TaskEndData other = (TaskEndData) obj;
      // Objects.equals treats two null join path ids as equal and a null against any number as
      // unequal.
      return super.equals(other)
              && Objects.equals(this.joinPathId, other.joinPathId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(),
            this.joinPathId);
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast rethrows the caught throwable unchanged while the compiler sees only an
    // unchecked type.
    throw (T) thrown;
  }
}
