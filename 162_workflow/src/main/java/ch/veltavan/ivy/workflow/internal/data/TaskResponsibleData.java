/*
 * Holds the responsible of one task, as an id plus a kind, in a child record whose own id is its
 * key and whose parent key is the task id. Each setter returns a changed copy made by clone() and
 * leaves the receiver as it was, so callers must keep the returned object. Equality and hashing
 * combine the inherited state with both fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Child entity of a task which contains information about the responsible
 * of a task.
 *
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskResponsibleData extends PersistentChildObject
{
  private String responsibleId;
  private ResponsibleKind kind;
  
  public TaskResponsibleData(Long taskResponsibleId, long taskId, String responsibleId, ResponsibleKind kind)
  {
    super(taskResponsibleId, taskId);
    this.responsibleId = responsibleId;
    this.kind = kind;
  }

  public String getResponsibleId()
  {
    return this.responsibleId;
  }

  @SneakyThrows
  public TaskResponsibleData setResponsibleId(String responsibleId)
  {
    // Cloning keeps this instance unchanged; @SneakyThrows rethrows any checked exception from
    // clone() without declaring it.
    TaskResponsibleData obj = (TaskResponsibleData)clone();
    obj.responsibleId = responsibleId;
    return obj;
  }

  public ResponsibleKind getKind()
  {
    return kind;
  }

  @SneakyThrows
  public TaskResponsibleData setKind(ResponsibleKind kind)
  {
    TaskResponsibleData obj = (TaskResponsibleData)clone();
    obj.kind = kind;
    return obj;
  }

  public long getTaskResponsibleId()
  {
    // If getKey() returns null, unboxing to long throws NullPointerException; a key that is not a
    // Long throws ClassCastException.
    return (Long)getKey();
  }
  
  public long getTaskId()
  {
    return (Long)getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof TaskResponsibleData other)
    {
      return super.equals(other)
              && Objects.equals(responsibleId,other.responsibleId)
              && Objects.equals(kind,other.kind);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Mixing in super.hashCode() keeps the hash in line with equals, which also requires
    // super.equals to hold.
    return Objects.hash(super.hashCode(),responsibleId,kind);
  }

}
