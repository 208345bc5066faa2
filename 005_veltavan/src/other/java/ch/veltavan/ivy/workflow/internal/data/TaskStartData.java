/*
 * Holds the start request path for a child record whose parent key is a task element id, with
 * cache annotations naming TaskElementData as the parent. setStartRequestPath returns a modified
 * clone() instead of writing to the receiver. equals and hashCode combine the base state with the
 * path.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskElementData")
public final class TaskStartData extends PersistentChildObject {

  private String startRequestPath;

  /**
   * taskStartId is a boxed Long and may be null, while the parent id is a primitive long and
   * cannot be. getTaskStartId throws if getKey() returns null.
   */
  public TaskStartData(Long taskStartId, long taskElementId, String startRequestPath) {
    super(taskStartId, taskElementId);
    this.startRequestPath = startRequestPath;
  }

  public String getStartRequestPath() {
    return startRequestPath;
  }

  public TaskStartData setStartRequestPath(String startRequestPath) {
    var data = (TaskStartData) clone();
    data.startRequestPath = startRequestPath;
    return data;
  }

  public long getTaskStartId() {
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
    if (obj instanceof TaskStartData) {
      TaskStartData other = (TaskStartData) obj;
      return super.equals(other)
          && Objects.equals(startRequestPath, other.startRequestPath);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        startRequestPath);
  }

}
