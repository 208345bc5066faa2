/*
 * Holds the start request path of one task element in a child record whose own id is its key and
 * whose parent key is the task element id. The setter returns a cloned copy with the new path and
 * leaves the receiver unchanged. Equality and hashing add the path to the inherited state.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Child entity of a task which contains information about the start request of a task (if any start request).
 *
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskElementData")
public final class TaskStartData extends PersistentChildObject
{
  private String startRequestPath;

  public TaskStartData(Long taskStartId, long taskElementId, String startRequestPath)
  {
    super(taskStartId, taskElementId);
    this.startRequestPath = startRequestPath;
  }

  public String getStartRequestPath()
  {
    return startRequestPath;
  }

  @SneakyThrows
  public TaskStartData setStartRequestPath(String startRequestPath)
  {
    // Cloning keeps this instance unchanged; @SneakyThrows lets checked exceptions from clone()
    // pass undeclared.
    TaskStartData obj = (TaskStartData)clone();
    obj.startRequestPath = startRequestPath;
    return obj;
  }

  public long getTaskStartId()
  {
    return (Long)getKey();
  }
  
  public long getTaskElementId()
  {
    // If getParentKey() returns null, unboxing throws NullPointerException.
    return (Long)getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof TaskStartData other)
    {
      return super.equals(other)
              && Objects.equals(startRequestPath, other.startRequestPath);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), startRequestPath);
  }

}
